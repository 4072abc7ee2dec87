/*
 * Keeps its own back stack of fragments next to the FragmentManager and shows the top entry in
 * R.id.container. The stack is static, so it is shared by every instance and survives activity
 * recreation; onCreate builds it only once. Pushes replace the container content and then record
 * the fragment. Replace and the set-as-root methods pop before pushing, and showPreviousFragment
 * pops and redisplays the entry below. A back press goes first to the top BaseFragment, which
 * decides whether the stack navigation runs.
 */
package com.framework.base;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.framework.helpers.LanguageHelper;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.fragments.MyDevicesFragment;

import java.util.Stack;

public abstract class BaseFragmentActivity extends BaseActivity {


    /**
     * The top element is the fragment on screen; the stack is held by the class, not by each
     * activity.
     */
    protected static Stack<Fragment> mStacks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (mStacks == null)
            resetStack();
    }

    public void resetStack() {

        // Drops every entry without touching the fragments the manager currently holds.
        mStacks = new Stack<Fragment>();
    }

    public void pushFragment(Fragment frag) {

        pushFragments(frag, true, true);
    }

    public void pushFragmentWithoutAnim(Fragment frag) {

        pushFragments(frag, false, true);
    }


    public void replaceFragment(Fragment frag) {

        // Simply remove the top fragment before pushing it
        removeCurrentFragment();
        // On an empty stack the pop fails and is printed, so this still pushes and leaves one
        // entry.
        pushFragmentWithoutAnim(frag);
    }

    // Return current active fragment or null if none are running
    public Fragment getActiveFragment() {

        // Null before the first onCreate or when every entry has been popped.
        if ((mStacks == null) || (mStacks.size() == 0))
            return null;
        return mStacks.peek();
    }
    private void pushFragments(Fragment frag, boolean isAnim, boolean shouldAdd) {


        // Applied before the transaction, so the orientation hook sees the incoming fragment.
        setRequestedOrientation(frag);

        try {

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            // Slides in from the right for forward navigation; showPreviousFragment uses the
            // left-hand pair.
            if (isAnim)
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);

            // commit throws IllegalStateException once state has been saved. That is caught and
            // printed, before the fragment is pushed.
            ft.replace(R.id.container, frag).commit();
            // Both public push methods pass true, so every successful push is recorded.
            if (shouldAdd)
                mStacks.push(frag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void removeCurrentFragment() {

        try {
            // An empty stack throws EmptyStackException, which is printed; only the record is
            // popped, and the fragment on screen stays.
            mStacks.pop();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetFragmentStack() {

        if (mStacks != null) {

            // Keeps only the root; replaceFragment then pops it and pushes it again, which
            // redisplays it. On an empty stack firstElement throws, and nothing here catches that.
            while (mStacks.size() > 1)
                mStacks.pop();

            replaceFragment(mStacks.firstElement());
        }
    }

    public void setFragmentAsRoot(Fragment frag) {

        if (mStacks != null) {
            // Trimmed to the root, which replaceFragment then swaps for frag, so for example [A,
            // B, C] becomes [frag].
            while (mStacks.size() > 1)
                mStacks.pop();

            replaceFragment(frag);
        }
    }

    public void setFragmentAsOneAfterRoot(Fragment frag) {

        if (mStacks != null) {
            // For example, [A, B, C] becomes [A, frag], with frag shown without animation.
            while (mStacks.size() > 1)
                mStacks.pop();
            pushFragmentWithoutAnim(frag);
        }
    }

    public void showPreviousFragment() {

        try {
            int index;
            // index points at the entry below the top; with fewer than two entries nothing
            // happens.
            if ((index = mStacks.size() - 2) < 0)
                return;

            Fragment frag = mStacks.elementAt(index);
            removeCurrentFragment();

            setRequestedOrientation(frag);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            ft.replace(R.id.container, frag);
            // Allows state loss, so going back after the state has been saved does not throw,
            // unlike the plain commit in pushFragments.
            ft.commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getPrevFragmentClassName() {

        try {
            Fragment frag = mStacks.peek();
            // Reports the top entry's class in Class.toString form, such as "class pkg.Name", or
            // "" when the stack is empty.
            return frag.getClass().toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public Class stackRoot() {

        try {
            Fragment frag = mStacks.firstElement();
            return frag.getClass();
        } catch (Exception e) {
            e.printStackTrace();
            // Object.class signals an empty stack.
            return Object.class;
        }
    }

    public void showFragment()
    {
        try {
            int index;
            if ((index = mStacks.size() - 1) < 0)
                return;

            // Redisplays the top entry: it is added first if the manager does not hold it, then
            // the container is replaced with it using the backward animation.
            Fragment frag = mStacks.elementAt(index);

            setRequestedOrientation(frag);

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft1 = manager.beginTransaction();
            if (!frag.isAdded())
                ft1.add(R.id.container, frag).commit();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            ft.replace(R.id.container, frag);
            ft.commitAllowingStateLoss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Per-fragment orientation hook; does nothing here
    void setRequestedOrientation(Fragment frag) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper.changeToSavedLocal();
    }

    @Override
    public void onBackPressed() {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                try {
                    // With a single entry, a root other than MyDevicesFragment is swapped for
                    // MyDevicesFragment. On MyDevicesFragment an exit question is asked, and only
                    // confirming it pops the entry and calls the superclass back handling.
                    if (mStacks.size() == 1) {
                        if (getActiveFragment().getClass() != MyDevicesFragment.class)
                            setFragmentAsRoot(new MyDevicesFragment());
                        else
                            showQueryDialog(getString(R.string.app_name), getString(R.string.popup_exit_msg),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mStacks.pop();
                                            BaseFragmentActivity.super.onBackPressed();
                                        }
                                    }, null);
                    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && mStacks.size() == 2) {
                        // On API 28 (P) and below, going back from the second entry installs a
                        // fresh MyDevicesFragment as root rather than returning to the existing
                        // root.
                        setFragmentAsRoot(new MyDevicesFragment());
                    } else {
                        showPreviousFragment();
                    }

                }
                catch (Exception e) { e.printStackTrace();}
            }
        };

        try {
            // The top fragment may delay or drop the navigation; if the stack is empty or the top
            // is not a BaseFragment, the exception makes the navigation run directly.
            Fragment f = mStacks.peek();
            ((BaseFragment) f).onBackPressed(runnable);
        }
        catch (Exception e) {
            runnable.run();
        }

    }

}
