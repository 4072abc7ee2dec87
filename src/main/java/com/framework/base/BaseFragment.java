/*
 * Base class for the app's screens: subclasses set layoutId, which onCreateView inflates into a
 * wrapper whose taps hide the soft keyboard, and override reloadData to load content. On resume it
 * decides whether to reload, rewires the activity's toolbar refresh button, and, when
 * enableAutomaticReload is true, starts a Timer that reloads every configured period. onPause
 * cancels that timer. The host must be a BaseFragmentActivity, or the cast in onAttach throws.
 */
package com.framework.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.framework.helpers.LanguageHelper;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.activities.MainActivity;
import com.vallenor.ctpcontrolmobile.fragments.LogMessagesFragment;
import com.vallenor.ctpcontrolmobile.fragments.PreferencesFragment;
import com.vallenor.ctpcontrolmobile.fragments.QueueListsFragment;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFragment extends Fragment {

    /**
     * Host activity cast in onAttach; also the source of views for findViewById.
     */
    protected BaseFragmentActivity mActivity;
    /**
     * Layout resource each subclass must set before onCreateView runs.
     */
    protected int layoutId;
    protected ListView listView;
    protected String title;
    /**
     * Suppresses the reload in the next onResume, which then clears the flag, and suppresses timer
     * reloads for as long as it stays true.
     */
    public boolean skipReloadData = false;

    private Timer myTimer = null;

    /**
     * Timer ticks counted since the last reload; resetTimer and each timer reload set it back to
     * 0.
     */
    private int numOfPeriodFromReload = 0;

    /**
     * Failures are swallowed and the keyboard is left as it is, for example when no view has focus
     * so getCurrentFocus returns null.
     */
    protected static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception e) {
        }

    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Get pointer to the Activity making this call
        mActivity = (BaseFragmentActivity)activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reset the action bar with an empty title
        mActivity.setupActionBar("",true,true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Create a new linear layout usually return from this method
        LinearLayout mLinearLayout = new LinearLayout(mActivity);

        // This uses a layout id specified in a subclass to show this fragment's user interface
        inflater.inflate(layoutId, mLinearLayout, true);

        // Tapping blank space in the fragment dismisses the keyboard.
        mLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideKeyboard(mActivity);
            }
        });

        return mLinearLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }


    // True if at least one reload period passed without a reload
    public boolean isNormalReloadTimePass() {
        // Stays above 0 only when ticks happen while skipReloadData is true, because a tick that
        // reloads resets the count.
        return numOfPeriodFromReload > 0;
    }

    @Override
    public void onResume() {

        super.onResume();
        boolean isQueueOpen = false;
        // No reload on resume while the queue list or preferences is displayed
        Fragment fragment = null;
        // The active fragment comes from the current activity's stack, not from this instance; an
        // activity without a fragment stack leaves it null, which blocks the reload.
        BaseActivity curContext = App.getContext();
        if (curContext instanceof BaseFragmentActivity) {
            fragment = ((BaseFragmentActivity)curContext).getActiveFragment();
        }

        if (fragment != null &&  fragment.getClass().equals(QueueListsFragment.class)){
            isQueueOpen = true;
        }
        boolean isPreferencesFragment = (fragment != null &&  fragment.getClass().equals(PreferencesFragment.class));

        boolean showMsgs = false;
        if (fragment != null &&  fragment.getClass().equals(LogMessagesFragment.class)){
            showMsgs = true;
        }
        // For example, a resume with LogMessagesFragment on top and MainActivity visible reloads,
        // while the same resume with PreferencesFragment on top does not.
        if (!skipReloadData && fragment != null && !isQueueOpen && !isPreferencesFragment && MainActivity.isVisibleToUser) {
            mActivity.showWaitDelayed();
            reloadData(false);
        }
        // Cleared on every resume, so one setting of the flag skips only one resume reload.
        skipReloadData = false;

        // Captured at resume, so the refresh button stays inactive for as long as the preferences
        // fragment was active at that moment.
        // The activity layout must contain toolbar_refresh. The view is looked up through the
        // activity, not through this fragment's view.
        findViewById(R.id.toolbar_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // The refresh button passes firstTime as true, unlike the resume and timer reloads.
            if (!isPreferencesFragment) {
                mActivity.showWaitDelayed();
                reloadData(true);
            }

            }
        });

        // Subclasses opt in; by default no timer starts.
        if (enableAutomaticReload()){
            resetTimer();
        }
    }

    public void resetTimer() {
        numOfPeriodFromReload = 0;
        // The period is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException out of this method, and out of onResume with it.
        String prefPeriod = PreferencesEntity.load(mActivity).getAutoReloadPeriod();
        int period = Integer.parseInt(prefPeriod);
        Log.d("Period", "Reload period = " + period );

        // 0 or a negative value disables automatic reload. Otherwise the value is the first delay
        // and the repeat interval in milliseconds, so 30000 reloads every 30 s.
        if (period > 0) {

            myTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the reload is posted to the UI
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Ticks while MainActivity is hidden are not counted and reload
                                // nothing.
                                if (MainActivity.isVisibleToUser) {
                                    numOfPeriodFromReload++;
                                    if (!skipReloadData) {
                                        numOfPeriodFromReload = 0;
                                        reloadData(false);
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            myTimer.schedule(timerTask, period, period);
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        // Stops further ticks; purge removes the cancelled tasks from the timer's queue.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer.purge();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Reapplies the saved locale after a configuration change.
        LanguageHelper.changeToSavedLocal();
    }


    public void reloadData(boolean firstTime) {
        // Default only hides the wait indicator that onResume and the refresh button show before
        // calling this.
        mActivity.hideWait();
    }

    //
    // Support methods below for convenience
    //

    public View findViewById(int id) {
        // Searches the activity's whole view hierarchy, not only this fragment's view.
        return mActivity.findViewById(id);
    }

    public void setVisible(int id) {
        setVisibility(id, View.VISIBLE);
    }

    public void setHidden(int id) {
        // INVISIBLE keeps the view's space in the layout, whereas setGone gives it up.
        setVisibility(id, View.INVISIBLE);
    }

    public void setGone(int id) {
        setVisibility(id, View.GONE);
    }

    private void setVisibility(int id, int visibility) {

        View v = findViewById(id);
        // Ids not found in the activity are ignored.
        if (v != null)
            v.setVisibility(visibility);
    }

    public void setEnabled(int id, boolean enabled) {

        View v = findViewById(id);
        if (v != null)
            v.setEnabled(enabled);
    }

    public void setText(int id, int textId) {
        setText(id, getString(textId));
    }

    public void setText(int id, String text) {

        TextView tv = (TextView)findViewById(id);
        if (tv != null) {

            // A null text hides the view with GONE instead of clearing it; a non-null text also
            // makes the view visible again.
            if (text != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            } else
                tv.setVisibility(View.GONE);
        }
    }

    public void setText(View v, int id, int textId) {
        setText(v, id, getString(textId));
    }

    public void setText(View v, int id, String text) {

        // Searches inside the given view, such as a list row, instead of the activity.
        TextView tv = (TextView) v.findViewById(id);
        if (tv != null) {

            if (text != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            } else
                tv.setVisibility(View.GONE);

        }

    }


    // Override this method if there are additional steps to take before the activity's back handling runs
    public void onBackPressed(Runnable runnable) {

        // The default continues at once; an override may delay the runnable or skip it.
        runnable.run();
    }

    public boolean enableAutomaticReload() {
        // Subclasses return true to have onResume start the periodic reload timer.
        return false;
    }
}
