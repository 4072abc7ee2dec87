/*
 * Full-screen landscape screen that fetches a statistics HTML page from the registration server
 * and shows it in a WebView. onCreate inflates the layout, then initWebView shows a blocking wait
 * dialog, configures the WebView and calls stats. stats POSTs a form with OkHttp and reports both
 * network errors and non-2xx replies as onFailure. initWebView's callback then loads either a
 * fixed error page or the returned HTML, posting each load to the WebView's thread. The wait
 * dialog closes when a page finishes loading or the activity is destroyed, which also switches the
 * orientation back to portrait.
 */
package com.vallenor.ctpcontrolmobile.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.framework.base.BaseApp;
import com.framework.helpers.Utils;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StatisticsActivity extends AppCompatActivity {
    /**
     * Current wait dialog, or null when none is open; showWaitUI reuses it and hideWait dismisses
     * and clears it.
     */
    private ProgressDialog  waitDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Landscape is requested on every start; onDestroy requests portrait again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Widget_Material_Light_DatePicker);
        // This second setTheme replaces the first, so the WebView theme is the one in effect. Both
        // calls come before setContentView so the inflated views use it.
        setTheme(R.style.WebViewCustomTheme);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_statistics);

        // Must follow setContentView, because getWebView finds the view in the inflated layout.
        initWebView();
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the window is torn down.
        hideWait();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onDestroy();
    }

    /**
     * Sends the form to the server base URL plus "box3ApiPOST", with the stored access token in a
     * "token" header. The result is handed to callback from OkHttp's background thread, so callers
     * must not touch views directly.
     */
    public void stats(Context context, Callback callback) {
        Log.e("Kodak", "Stats");
        // The form carries a single field, serial_number, with the fixed value "100".
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", "100")
                .build();

        String accessToken = App.getAccessToken(context);

        Request request = new Request.Builder()
                .header("token", accessToken)
                .url(getServerBaseUrl(context)+"box3ApiPOST")
                .post(formBody)
                .build();

        // The client comes from the API class for this context; enqueue runs the call
        // asynchronously.
        OkHttpClient client = KodakApi.getOkHttpClient(context);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure
                if (e != null && e.getLocalizedMessage() != null)
                    Log.e("Kodak", e.getLocalizedMessage());
                // The original exception is replaced by a generic IOException("Error"); its detail
                // reaches only the log.
                callback.onFailure(call,new IOException("Error"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful is true for codes 200–299. Any other code is logged and reported
                // with the same generic failure. On success the response is passed on unread.
                if (response.isSuccessful()) {
                    // Handle success
                    callback.onResponse(call,response);
                } else {
                    // Handle failure
                    Log.e("Kodak", ErrorCodes.getErrorCode(response).toString());
                    callback.onFailure(call,new IOException("Error"));
                }
            }
        });
    }
    private void initWebView() {
        Log.e("Kodak", "initWebView");
        // The dialog is shown before loading; only onPageFinished or hideWait closes it.
        showWaitUI(getString(R.string.progress_loading_page));

        WebSettings optWebSettings = getWebView().getSettings();
        optWebSettings.setJavaScriptEnabled(true);
        optWebSettings.setDomStorageEnabled(true);
        // Built-in zoom controls are enabled alongside JavaScript and DOM storage, which the
        // served page may rely on.
        getWebView().getSettings().setBuiltInZoomControls(true);

        // A software layer turns off hardware acceleration for this WebView only.
        getWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideWait();
            }
        });
        // The application context, not this activity, is used for the token and server lookups.
        Context context = BaseApp.getContext();
        stats(context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure
                if (e != null && e.getLocalizedMessage() != null)
                    Log.e("Kodak", e.getLocalizedMessage());
                // This callback runs on OkHttp's thread; post() moves the load onto the WebView's
                // thread.
                getWebView().post(()->
                    getWebView().loadData("<html>Error</html>", "text/html", "UTF-8"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, because string() performs I/O
                // and can be consumed only once.
                String str = response.body().string();
                try {
                    getWebView().post(()->
                            getWebView().loadDataWithBaseURL(getServerBaseUrl(context)+"box3ApiPOST", str, "text/html", "UTF-8", ""));
                }catch (Exception e){
                    Log.e("Kodak", e.toString());
                }
            }
        });
    }

    private String getServerBaseUrl(Context context) {
        // Static IP and port are refilled from stored values only when both are null or empty. For
        // example, ip "host" and port "8080" give "host:8080/appUser/".
        if (Utils.isAllNullOrEmpty(App.registrationIp, App.registrationPort)) {
            App.registrationIp = App.getRegIp(context);
            App.registrationPort = App.getRegPort(context);
        }

        return App.registrationIp + ":" + App.registrationPort + "/appUser/";
    }

    protected void showWaitUI(String waitMsg) {
        // An existing dialog is dismissed and reused, so repeated calls never stack a second
        // dialog.
        if (waitDialog != null)
            waitDialog.dismiss();
        else
            waitDialog = new ProgressDialog(this, R.style.WaitDialogTheme);

        waitDialog.setMessage(waitMsg);
        waitDialog.setCancelable(false);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // setCancelable(false) blocks the normal back dismissal, so Back is handled here
                // by hideWait. Returning false leaves the key event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideWait();
                }
                return false;
            }
        });

        // Showing a dialog while the activity is finishing is skipped.
        if (!isFinishing())
            waitDialog.show();
    }
    public void hideWait() {

        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private WebView getWebView(){
        // Looks the view up on every call; it returns null until setContentView has run.
        return findViewById(R.id.webViewStatistics);
    }
}
