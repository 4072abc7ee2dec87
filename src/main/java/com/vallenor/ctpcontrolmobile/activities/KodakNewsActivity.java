/*
 * Shows the activity_kodak_news layout. Its close button finishes the activity, returning to
 * whichever activity started it. The base class hooks for the action bar, the image and the back
 * alert are overridden with empty bodies.
 */
package com.vallenor.ctpcontrolmobile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.framework.base.BaseActivity;
import com.vallenor.ctpcontrolmobile.R;

/**
 * The intro screen opened from the drawer. Its button, like back, returns to the main screen.
 */
public class KodakNewsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kodak_news);
        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public View setupActionBar(String title, boolean enableDrawer, boolean showLogo) {
        // Returns null and builds no action bar, so this screen gets no title bar from the base
        // class.
        return null;
    }

    @Override
    public void loadImage(ImageButton imageView) {}

    /**
     * Empty, so the given runnable is never run from here.
     */
    @Override
    public void alertBackPressed(Runnable runnable) {}
}
