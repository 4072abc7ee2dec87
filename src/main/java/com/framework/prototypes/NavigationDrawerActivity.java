/*
 * The drawer rows are the titles of R.menu.drawer, read from a Menu in menu order. A row click
 * closes the drawer and passes the menu item at the same position to the subclass. The layout from
 * getLayoutResID must contain views with the ids drawer_layout and drawer_list. enableDrawer
 * switches the drawer between unlocked and locked-closed, and the toolbar icon opens it only while
 * it is unlocked.
 */
package com.framework.prototypes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment activity with the toolbar and a drawer listing the items of R.menu.drawer. The
 * toolbar's navigation icon opens the drawer; a chosen item goes to onSelectNavigationItem and
 * closes it.
 */
public abstract class NavigationDrawerActivity extends BaseFragmentActivity {

    /**
     * Assigned in onCreate, so enableDrawer may only be called after onCreate has run.
     */
    private DrawerLayout drawerLayout;

    public abstract int getLayoutResID();

    public abstract void onSelectNavigationItem(MenuItem menuItem);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        initActionBar(null);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The PopupMenu is never shown; it only provides an empty Menu for the inflater to fill,
        // so item ids, titles and order come from the menu resource.
        final Menu menu = new PopupMenu(this, drawerLayout).getMenu();
        getMenuInflater().inflate(R.menu.drawer, menu);
        List<CharSequence> titles = new ArrayList<>();
        // Titles go in menu order, so list position i matches menu.getItem(i), which the click
        // listener relies on.
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        ListView drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_drawer, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the item is handed over, so it is already closing
                // when the subclass reacts.
                drawerLayout.closeDrawer(GravityCompat.START);
                onSelectNavigationItem(menu.getItem(position));
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drawer locked by enableDrawer(false) ignores the icon instead of opening.
                if (drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED)
                    drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    public void enableDrawer(boolean enable) {
        // LOCK_MODE_LOCKED_CLOSED also closes an open drawer and stops swipe opening, not only the
        // icon.
        drawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }
}
