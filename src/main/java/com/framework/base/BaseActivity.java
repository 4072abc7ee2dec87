package com.framework.base;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.framework.helpers.Callback;
import com.framework.helpers.DialogHelper;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPMedia;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.CheckBoxesState;
import com.vallenor.ctpcontrolmobile.modelsNew.Job;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.vallenor.ctpcontrolmobile.task.RegisterForPushNotificationsAsync;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * This flag is static, so it is shared by every subclass. When moving between activities, the
	 * old one's onPause runs before the new one's onResume, so the value ends up true.
	 */
	private static boolean isActivityVisibleToUser = false;
	private ProgressDialog waitDialog;
	protected BaseActivity This = this;
	private Timer timer;
	private Dialog mVisibleDialog;
	private String[] mDrawerTitles;
	protected ImageButton actionBarBackButton;
	ImageButton actionBarAddButton;
	Button actionBarInvitationButton;
	public ImageButton menuButton;
	public Toolbar toolbar;

	public Callback invitationCallBack;

	public static boolean isActivityVisibleToUser() {
		return isActivityVisibleToUser;
	}

	@Override
	protected void onResume() {
		isActivityVisibleToUser = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isActivityVisibleToUser = false;
		// A wait dialog does not outlive a pause. A later showWait builds a fresh one.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		super.onPause();
	}

	private String PushyToken;

	public String GetPushyToken(){
		return PushyToken;
	}

	public void registerDeviceToPush(){
		RegisterForPushNotificationsAsync task = new RegisterForPushNotificationsAsync(this, new RegisterForPushNotificationsAsync.TaskPostExecute() {
			@Override
			public void onPostExecute(String token) {
				Log.d("Push token","Push device token: "+token);
				PushyToken=token;
				// The token is stored even when null or empty, but only a non-empty token is
				// registered with the server. A successful registration then requests a test push.
				// Registration errors are ignored.
				if(token!=null && !token.isEmpty()) {
					KodakApi.getInstance().pushRegisterToken(BaseActivity.this, token, new KodakApi.BaseCallback() {
						@Override
						public void onSuccess() {
							askPushTest();
						}

						@Override
						public void onError(ErrorCodes errorCodes) {

						}
					});
				}
			}
		});
		task.executeParallel();
	}

	public void askPushTest(){
		// onPushRegistered fires only after the server accepts the test push request, so
		// subclasses hook in there, not on token arrival.
		KodakApi.getInstance().askTestPush(this, new KodakApi.BaseCallback() {
			@Override
			public void onSuccess() {
				Log.d("Kodak","Push asked");
				BaseActivity.this.onPushRegistered();
			}

			@Override
			public void onError(ErrorCodes errorCodes) {
				Log.e("Kodak","Push asked Failed!!!");
			}
		});
	}


	public void onPushRegistered(){}
	public void onPushyRegistered(){}

	/**
	 * The layout must contain R.id.toolbar_main before this is called. A null title hides the
	 * title instead of setting one.
	 */
	public Toolbar initActionBar(String title){
		//Toolbar set as Action Bar
		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);

		//Set the title or hide it
		if (title != null) {
			toolbar.setTitle(title);
		}
		else {
			 getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		return toolbar;
	}

    public void applyFullScreen(){
		// Hide the status bar.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			//for new api versions.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}


	public abstract void alertBackPressed(Runnable runnable);



	public DialogManager getDialogManager() {
		// A new manager is created on every call.
		return new DialogManager(this);
	}

	/**
	 * Shows the menu button when show is true, hides it otherwise.
	 */
	public void hideShowMenuBar(boolean show){
		// menuButton must already be assigned by the subclass, or this throws.
		menuButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}



	public void hideActionBarButtons(){
		// These button helpers assume the subclass has assigned the referenced buttons.
		actionBarBackButton.setVisibility(View.GONE);
	}

	public void showActionBarAddButton(){
		actionBarBackButton.setVisibility(View.GONE);
		actionBarAddButton.setVisibility(View.VISIBLE);
		actionBarInvitationButton.setVisibility(View.GONE);
	}

	public void showActionBarInvitationButton(){
		actionBarBackButton.setVisibility(View.GONE);
		actionBarAddButton.setVisibility(View.GONE);
		actionBarInvitationButton.setVisibility(View.VISIBLE);
	}


	public void hideActionBarBack(){
	}


	/**
	 * This method will be called to initialize the ActionBar this is the main custom action bar
	 *
	 * @param title the title
	 * @param enableDrawer
	 * @param showLogo
	 * @return the view
	 */
	public abstract View setupActionBar(String title, boolean enableDrawer, boolean showLogo);

	/**
	 * Prepare the menu by removing the menu gear icon if available.
	 */
	protected void prepareMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Clears the hidden sHasPermanentMenuKey flag on the shared ViewConfiguration so
			// devices with a hardware menu key still show the overflow menu. If the field does not
			// exist, getDeclaredField throws rather than returning null, and the catch below
			// swallows it.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the current dialog unless the activity is finishing.
	 */
	private void showDialog() {
		// show() can still throw if the window is gone, so the failure is printed instead of
		// crashing.
		try {
			if (!isFinishing()) {
				mVisibleDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null calendar falls back to today's date. Calendar.MONTH is zero-based, which is what
	 * DatePickerDialog expects, so March is passed as 2.
	 */
	public void showDateDialogForCalendar(final Calendar calendar, final DatePickerDialog.OnDateSetListener dateSetListener){
		if(calendar == null) {
			showDateDialog(dateSetListener);
		}  else {
			if(mVisibleDialog != null) {
				mVisibleDialog.dismiss();
			}
			// Creating the dialog and after show it
			runOnUiThread(new Runnable() {
				public void run() {
					int year = calendar.get(Calendar.YEAR);
					int  month = calendar.get(Calendar.MONTH);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					mVisibleDialog = new DatePickerDialog(BaseActivity.this, dateSetListener,
							year , month, day);
					showDialog();
				}
			});
		}
	}
	public void showDateDialog(final DatePickerDialog.OnDateSetListener dateSetListener) {
		// The date is captured when this method is called, not when the UI thread runs the dialog
		// creation.
		final Calendar newCalendar = Calendar.getInstance();
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				int year = newCalendar.get(Calendar.YEAR);
				int  month = newCalendar.get(Calendar.MONTH);
				int day = newCalendar.get(Calendar.DAY_OF_MONTH);
				mVisibleDialog = new DatePickerDialog(BaseActivity.this, dateSetListener,
						year , month, day);
				showDialog();
			}
		});

	}



	/**
	 * Handle application throwing error
	 */
	private Thread.UncaughtExceptionHandler handleAppCrash = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			// print stack traces if possible
			ex.printStackTrace();

			// Gather stracktrace
			final StringBuffer stringwriter = new StringBuffer();
			final StackTraceElement[] trace = ex.getStackTrace();
			stringwriter.append(ex.toString());
			stringwriter.append("\r\n\r\n");
			stringwriter.append("--------- Stack trace ---------\n\n");
			for (int i = 0; i < trace.length; i++) {
				stringwriter.append("    ");
				stringwriter.append(trace[i].toString());
				stringwriter.append("\r\n");
			}

			// Cause
			Throwable cause = ex.getCause();
			// Walks the whole cause chain, so an exception wrapped three deep produces three Cause
			// sections.
			while (cause != null) {
				stringwriter.append("-------------------------------\n\n");
				stringwriter.append("--------- Cause ---------\n\n");
				stringwriter.append(cause.toString());
				stringwriter.append("\r\n\r\n");

				final StackTraceElement[] causeTrace = cause.getStackTrace();
				for (int ii = 0; ii < causeTrace.length; ii++) {
					stringwriter.append("    ");
					stringwriter.append(causeTrace[ii].toString());
					stringwriter.append("\r\n");
				}
				cause = cause.getCause();
			}

			// version info
			stringwriter.append("-------------------------------\n\n");
			stringwriter.append("--------- Application ---------\n\n");
			stringwriter.append("Package: ");
			stringwriter.append(BaseActivity.this.getPackageName());
			stringwriter.append("\r\n");
			stringwriter.append("Version nb: ");
			stringwriter.append(BaseApp.getVersionName());
			stringwriter.append("\r\n");
			stringwriter.append("Build nb: ");
			stringwriter.append(BaseApp.getVersionCode());
			stringwriter.append("\r\n");

			// Phone info
			stringwriter.append("-------------------------------\n\n");
			stringwriter.append("--------- Device ---------\n\n");
			stringwriter.append("Brand: ");
			stringwriter.append(Build.BRAND);
			stringwriter.append("\r\n");
			stringwriter.append("Device: ");
			stringwriter.append(Build.DEVICE);
			stringwriter.append("\r\n");
			stringwriter.append("Model: ");
			stringwriter.append(Build.MODEL);
			stringwriter.append("\r\n");

			// metric
			stringwriter.append("Metric: ");
			// Only the four classic density buckets get a label. Any other density, for example
			// 480, prints just the resolution and "480dpi".
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				stringwriter.append("LDPI ");
				break;

			case DisplayMetrics.DENSITY_MEDIUM:
				stringwriter.append("MDPI ");
				break;

			case DisplayMetrics.DENSITY_HIGH:
				stringwriter.append("HDPI ");
				break;

			case DisplayMetrics.DENSITY_XHIGH:
				stringwriter.append("XHDPI ");
				break;

			default:
				break;
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			stringwriter.append(String.valueOf(metrics.widthPixels) + "x" + String.valueOf(metrics.heightPixels)
					+ "  " + String.valueOf(metrics.densityDpi) + "dpi");
			stringwriter.append("\r\n");
			stringwriter.append("Id: ");
			stringwriter.append(Build.ID);
			stringwriter.append("\r\n");
			stringwriter.append("Product: ");
			stringwriter.append(Build.PRODUCT);
			stringwriter.append("\r\n");

			// Firmware info
			stringwriter.append("-------------------------------\n\n");
			stringwriter.append("--------- Firmware ---------\n\n");
			stringwriter.append("SDK: ");
			stringwriter.append(Build.VERSION.SDK);
			stringwriter.append("\r\n");
			stringwriter.append("Release: ");
			stringwriter.append(Build.VERSION.RELEASE);
			stringwriter.append("\r\n");
			stringwriter.append("Incremental: ");
			stringwriter.append(Build.VERSION.INCREMENTAL);
			stringwriter.append("\r\n");

			stringwriter.append("-------------------------------\n\n");

			final Intent intent = new Intent(BaseApp.getContext(), CrashActivity.class);
			intent.putExtra("stacktrace", stringwriter.toString());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The crash screen must be started before System.exit(0), because exit ends the
			// process and nothing after it runs.
			BaseActivity.this.startActivity(intent);
			System.exit(0);
		}
	};



	public void showError(String message, final Callback listener) {
		// The wait dialog is hidden first so the error does not sit behind the spinner. A null
		// listener is allowed.
		hideWait();
		showMessage(getString(R.string.app_name), message, R.drawable.ic_launcher, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.run();
				}

			}
		}, getString(R.string.ok));
	}


	/**
	 * Hides the soft keyboard for the currently focused view.
	 */
	public void hideKeyboard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view, getCurrentFocus returns null. The resulting exception is
			// swallowed, so the call does nothing.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * This method will be calling the BaseActivity to display the wait screen.
	 */
	public void showWait() {
		showWait(R.string.wait, true);
	}
	
	/**
	 * This method will be calling the BaseActivity to display the wait screen.
	 */
	public void showWaitDelayed() {
		showWait(R.string.wait, true);
	}

	/**
	 * Shows a wait dialog with specified message
	 * @param msgId the string resource of the message that will be displayed
	 */
	public void showWait( final int msgId)
	{
		showWait(msgId,true);
	}

	/**
	 * Shows a wait dialog with specified message, immediately or after a short delay.
	 *
	 * @param msgId
	 * @param immediate
	 */
	public void showWait(final int msgId, boolean immediate)
	{
		// Timer(true) runs on a daemon thread. The task marshals back to the UI thread because
		// dialogs must be shown there. The delay is 0 ms when immediate, otherwise 500 ms. A
		// previous timer is cancelled, and a wait that hideWait or a later showWait has replaced
		// meanwhile is not shown.
		if (timer != null)
			timer.cancel();
		final Timer waitTimer = timer = new Timer(true);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (timer == waitTimer)
							showWaitUI(getString(msgId));
					}
				});
				
			}
		}, immediate ? 0 : 500);
		
	}

	/**
	 * Replaces any shown wait dialog with a new one showing the message.
	 *
	 * @param msg
	 */
	protected void showWaitUI(final String msg){
		// Recurses at most once, because waitDialog is null by the time of the second call.
		if (waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
			showWaitUI(msg);
			return;
		}

		waitDialog = new ProgressDialog(This, R.style.WaitDialogTheme);
		waitDialog.setMessage(msg);
		// The dialog cannot be cancelled by touch. Back is handled by the key listener below,
		// which calls hideWait and returns false so the key event is not consumed.
		waitDialog.setCancelable(false);

		//Dismiss the wait when the back button is pressed from the dialog
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					hideWait();

				}
				return false;
			}
		});

		if (!isFinishing() && waitDialog != null)
		{
			waitDialog.show();
			Log.e("WaitDialog","----------------------");
			Log.e("WaitDialog","showWaitUI");
			Log.e("WaitDialog","----------------------");
		}
	}

	protected void showQueuePageWaitUI(final String msg){
		if (waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
			showQueuePageWaitUI(msg);
			return;
		}

		waitDialog = new ProgressDialog(This, R.style.QueuePageAlertDialogStyle);
		waitDialog.setMessage(msg);
		waitDialog.setCancelable(false);

		//Dismiss the wait when the back button is pressed from the dialog
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					hideWait();

				}
				return false;
			}
		});

		if (!isFinishing())
		{
			waitDialog.show();
		}
	}

	/**
	 * Hides the wait dialog and cancels any pending wait timer.
	 */
	public void hideWait()
	{
		// This can be called when nothing is showing. It dismisses the dialog, drops queued tasks
		// and cancels the timer, so a delayed wait that has not fired yet never appears. A call
		// from a network thread is handed to the UI thread, where the dialog is built and shown.
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hideWait();
				}
			});
			return;
		}
		if (waitDialog != null)
		{
			waitDialog.dismiss();
			waitDialog = null;
		}
		if (timer != null)
		{
			timer.purge();
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{


		// The thread policy is set before super.onCreate so it already applies during creation.
		// permitAll lifts every StrictMode thread check for this thread.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// This activity is registered as current before its own creation runs.
		BaseApp.setCurrentActivity(this);
		Thread.setDefaultUncaughtExceptionHandler(handleAppCrash);

		super.onCreate(savedInstanceState);

	}






	public abstract void loadImage(ImageButton image);





	public void resubmitJob(CTPStatusDetail printer, final Job job) {

		// The job is identified by the printer serial number plus job id. On success, the title is
		// formatted from the job id and name. Errors show nothing.
		KodakApi.getInstance().resubmitJob(this, printer.getSerialNumber(), job.getJobId(), new KodakApi.BaseCallback() {
			@Override
			public void onSuccess() {
				Log.d("Kodak","Resubmitted");
				String title = getString(R.string.job_resubmitted_popup_title, job.getJobId(), job.getJobName());
				String msg = getString(R.string.job_resubmitted_popup_msg);
				showOneBtnDialog(title,msg);
			}

			@Override
			public void onError(ErrorCodes errorCodes) {

			}
		});
	}


	/**
	 * This method will be called to show a alert box that will have an OK button and a specific message
	 *
	 * @param messageId the string resource of the message that will be displayed
	 * @param listener the listener that will be called to let you handle the call when the user click on the OK button.
	 */
	public void showMessage(final int messageId, final DialogInterface.OnClickListener listener) {
		showMessage(getString(R.string.app_name), getString(messageId), R.drawable.ic_launcher, listener, getString(R.string.ok));
	}


	/**
	 * This method will be called to show a alert box that will have an OK button and a specific message
	 *
	 * @param title
	 * @param message
	 * @param listener the listener that will be called to let you handle the call when the user click on the OK button.
	 * @param buttonText
	 */
	public void showMessage(final String title, final String message, final DialogInterface.OnClickListener listener, final String buttonText) {
		showMessage(title, message, R.drawable.ic_launcher, listener, buttonText);
	}

	public void showSelectColumnsDialog(final CheckBoxesState currentCheckBoxesState, final DialogHelper.SelectColumnsDialogListener listener) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createSelectColumnsDialog(BaseActivity.this, listener, currentCheckBoxesState);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}


	public void showOneBtnDialog(final String title, final String msg){
		showOneBtnDialog(title,msg, getString(R.string.ok));
	}

	public void showOneBtnDialog(final String title, final String msg, final String btnText) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createOneBtnDialog(BaseActivity.this, title, msg, btnText);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}

	public void showCassetteDialog(final BaseFragmentActivity fragmentActivity, final List<CTPMedia> mediaList) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built on the passed activity's context, but the finishing check is
				// made on this activity.
				mVisibleDialog = DialogHelper.createCassetteListDialog(fragmentActivity, mediaList);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}

	/**
	 * The reference is kept after dismissal. The next show call dismisses it again before
	 * replacing it.
	 */
	public void dismissActiveDialog() {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
	}

	public void showTwoChoiceDialog(final String title, final String message, final DialogHelper.BaseDialogListener listener) {
		showTwoChoiceDialog(title, message,  getString(R.string.ok),getString(R.string.cancel), listener);
	}

	public void showTwoChoiceDialog(final String title, final String message,final String positiveBtnText, final DialogHelper.BaseDialogListener listener) {
		showTwoChoiceDialog(title, message,  positiveBtnText,getString(R.string.cancel), listener);
	}

	public void showTwoChoiceDialog(final String title, final String message,final String positiveBtnText, final String negativeBtnText, final DialogHelper.BaseDialogListener listener) {
		// Every dialog shares the single mVisibleDialog slot. The old dialog is dismissed on the
		// calling thread, while the new one is built on the UI thread and skipped if the activity
		// is finishing.
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createTwoChoiceDialog(BaseActivity.this, title, message,positiveBtnText,negativeBtnText, listener);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}


	/**
	 * This method will be called to show a alert that will have the app icon, the title and the message set in the parameters.
	 *
	 * @param title
	 * @param message the message that will be displayed
	 * @param iconRes
	 * @param listener the listener that will be called to let you handle the call when the user click on the OK button.
	 * @param buttonText
	 */

	public void showMessage(final String title, final String message, final int iconRes, final DialogInterface.OnClickListener listener, final String buttonText) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createMessageDialog(BaseActivity.this, listener, title, message, iconRes, buttonText);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}


	public void showErrorDialog(final String errTitle, final String errMsg, final DialogInterface.OnClickListener onClickListener) {
		hideWait();
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}

		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					mVisibleDialog = DialogHelper.createErrorDialog(BaseActivity.this, onClickListener, errTitle, errMsg);
					if (!isFinishing()) {
						mVisibleDialog.show();
					}
				} catch (WindowManager.BadTokenException e) {
				}
			}
		});
	}



	/**
	 * This method will be called to show a Message that will have to user answer YES or NO
	 *
	 * @param titleRes
	 * @param messageRes
	 * @param listener1 OnClickListener that will be called when the user click on the YES button
	 * @param listener2 OnClickListener that will be called when the user click on the NO button
	 */
	protected void showQueryDialog(int titleRes, int messageRes, DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {
		showQueryDialog(getString(titleRes), getString(messageRes), listener1, listener2);
	}

	/**
	 * This method will be called to show a Message that will have to user answer YES or NO
	 *
	 * @param title
	 * @param message the message that will be displayed
	 * @param listener1 OnClickListener that will be called when the user click on the YES button
	 * @param listener2 OnClickListener that will be called when the user click on the NO button
	 */
	public void showQueryDialog(final String title, final String message, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createQueryDialog(BaseActivity.this, listener1, listener2, title, message);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}


	/**
	 * This method will be called to show a Message that will have to user answer YES or NO
	 *
	 *
	 * @param title
	 * @param message
	 * @param positiveButtonStr
	 * @param negativeButtonStr
	 * @param listener1 OnClickListener that will be called when the user click on the YES button
	 * @param listener2 OnClickListener that will be called when the user click on the NO button
	 */
	public void showQueryDialog(final String title, final String message, final String positiveButtonStr, final String negativeButtonStr, final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {
		if(mVisibleDialog != null) {
			mVisibleDialog.dismiss();
		}
		// Creating the dialog and after show it
		runOnUiThread(new Runnable() {
			public void run() {
				mVisibleDialog = DialogHelper.createQueryDialog(BaseActivity.this, listener1, listener2, title, message, positiveButtonStr, negativeButtonStr);
				if (!isFinishing()) {
					mVisibleDialog.show();
				}
			}
		});
	}


	/**
	 * Hides the action bar
	 */
	public void hideActionBar() {
		// This hides the toolbar installed through setSupportActionBar.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}


	/**
	 * Show/hide the progress bar layout
	 * @param show
	 */
	public void showProgress(boolean show) {
		// Does nothing when the current layout has no listProgress view.
		LinearLayout layout = (LinearLayout) findViewById(R.id.listProgress);
		if (layout != null) {
			layout.setVisibility(show ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Returns an empty string when the view is missing or is not a TextView.
	 */
	public String getEditText(int id){
		try {
			TextView text = (TextView)findViewById(id);
			return text.getText().toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}


	/**
	 * A missing or wrong-typed view is printed and ignored.
	 */
	public void setText(int id, String value){
		try {
			TextView text = (TextView)findViewById(id);
			text.setText(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setupActionBarButton(int viewId, View.OnClickListener callBack){
		// The toolbar must be set by initActionBar first. Unknown ids are ignored.
		View view = toolbar.findViewById(viewId);
		if(view !=null){
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(callBack);
		}

	}
	public void showActionBarButton(int viewId){
		View view = toolbar.findViewById(viewId);
		if(view !=null){
			view.setVisibility(View.VISIBLE);
		}

	}

	public void showBackButtonIcon(){
		Drawable backButtonDrawable = getResources().getDrawable(R.drawable.toolbar_back_btn_selector);
		// The 40 is a top inset in raw pixels, not dp, so the shift looks different across
		// densities.
		InsetDrawable backButtonDrawableWithSpacing  = new InsetDrawable(backButtonDrawable , 0, 40, 0, 0);
		toolbar.setNavigationIcon(backButtonDrawableWithSpacing);

	}
	public void showMenuButtonIcon(){
		toolbar.setNavigationIcon(R.xml.button_menu);
	}
	public void setupActionBarTextButton(int viewId, int stringResource)
	{
		View view = toolbar.findViewById(viewId);
		if(view !=null){
			((TextView)view).setText(getString(stringResource));
		}

	}

	public void hideActionBarButton(int viewId){
		View view = toolbar.findViewById(viewId);
		if(view !=null){
			view.setVisibility(View.GONE);
		}
	}

}
