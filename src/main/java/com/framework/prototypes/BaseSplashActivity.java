/*
 * Subclasses supply the layout and the follow-up action. onCreate sets the layout, then posts
 * runAfterDelay to the main looper, to run SPLASH_DELAY_MS (1000 ms) later.
 */
package com.framework.prototypes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.framework.base.BaseActivity;

/**
 * Shows the layout of getLayoutResID, then calls runAfterDelay once after a short delay.
 */
public abstract class BaseSplashActivity extends BaseActivity {

    public static final long SPLASH_DELAY_MS = 1000;

    public abstract int getLayoutResID();

    public abstract void runAfterDelay();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResID());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the action when the activity is already finishing, for example when the
                // user left the splash before the delay ran out.
                if (!isFinishing())
                    runAfterDelay();
            }
        }, SPLASH_DELAY_MS);
    }
}
