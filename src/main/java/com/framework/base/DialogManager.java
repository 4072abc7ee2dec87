/*
 * Keeps at most one dialog from this manager on screen for its activity. Each show method
 * dismisses the dialog it created last, builds a new one through DialogHelper, and shows it only
 * if the activity is not finishing. Building and showing are posted with runOnUiThread.
 */
package com.framework.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.framework.helpers.DialogHelper;
import com.vallenor.ctpcontrolmobile.R;

public class DialogManager {

    /**
     * Typed as Activity for runOnUiThread and string lookups; the constructor accepts only a
     * BaseActivity, which the cast in showErrorDialog depends on.
     */
    Activity context;
    /**
     * Last dialog created; it is kept even when the activity was finishing and the dialog was not
     * shown.
     */
    private Dialog mVisibleDialog;


    public DialogManager(BaseActivity activity) {

        context = activity;
    }

    protected void showMessage(int msgId, DialogInterface.OnClickListener clickListener)
    {
        // The shorter overloads fill in the app name as title and the OK string as button text.
        showMessage(context.getString(R.string.app_name),context.getString(msgId),clickListener,context.getString(R.string.ok));
    }

    public void showMessage(String sMsg, DialogInterface.OnClickListener clickListener)
    {
        showMessage(context.getString(R.string.app_name), sMsg, clickListener,context.getString(R.string.ok));
    }

    public void showMessage(String sTitle, String sMsg, DialogInterface.OnClickListener clickListener)
    {
        showMessage(sTitle, sMsg, clickListener,context.getString(R.string.ok));
    }

    public void showMessage(final String sTitle, final String sMsg, final DialogInterface.OnClickListener clickListener,  final String sBtnText)
    {
        context.runOnUiThread(new Runnable() {  // must run on UI thread
            public void run() {
                // Dismissal runs on the UI thread too, just before the new dialog is built.
                if (mVisibleDialog != null) {
                    mVisibleDialog.dismiss();
                }

                mVisibleDialog = DialogHelper.createMessageDialog(context,
                        clickListener,  sTitle, sMsg, sBtnText);
                // A finishing activity gets no dialog shown, though the field still holds the new
                // one.
                if (!context.isFinishing())
                    mVisibleDialog.show();
            }
        });
    }

    /**
     * Hides the activity's wait indicator, then shows sText with "!" appended under the error
     * title, so "Timeout" appears as "Timeout!".
     */
    public void showErrorDialog(final String sText, final DialogInterface.OnClickListener onClickListener) {

        ((BaseActivity)context).hideWait();

        // Unlike showMessage, the previous dialog is dismissed on the calling thread before the
        // new one is posted.
        if (mVisibleDialog != null) {
            mVisibleDialog.dismiss();
        }

        context.runOnUiThread(new Runnable() {  // must run on UI thread
            public void run() {

                try {
                    mVisibleDialog = DialogHelper.createErrorDialog(context,
                            onClickListener, context.getString(R.string.error_title),
                            sText + "!");
                    if (!context.isFinishing())
                        mVisibleDialog.show();

                } catch (Exception e){
                    // Failures to create or show the dialog are printed instead of being thrown on
                    // the UI thread.
                    e.printStackTrace();
                }
            }
        });


    }

    protected void showQueryDialog(int titleResid, int msgResId,
                                   DialogInterface.OnClickListener onPositiveClickListener,
                                   DialogInterface.OnClickListener onNegativeClickListener)
    {
        // Resource ids are resolved to strings here, on the calling thread.
        showQueryDialog(context.getString(titleResid), context.getString(msgResId),onPositiveClickListener, onNegativeClickListener);
    }
    public void showQueryDialog(final String sTitle, final String sMsg,
                                final DialogInterface.OnClickListener onPositiveClickListener,
                                final DialogInterface.OnClickListener onNegativeClickListener)
    {
        // Dismisses on the calling thread, as showErrorDialog does; BaseFragmentActivity's exit
        // question passes null as the negative listener.
        if (mVisibleDialog != null) {
            mVisibleDialog.dismiss();
        }

        context.runOnUiThread(new Runnable() {  // must run on UI thread
            public void run() {

                mVisibleDialog = DialogHelper.createQueryDialog(context,
                        onPositiveClickListener, onNegativeClickListener, sTitle, sMsg);

                if (!context.isFinishing())
                    mVisibleDialog.show();
            }
        });
    }
}
