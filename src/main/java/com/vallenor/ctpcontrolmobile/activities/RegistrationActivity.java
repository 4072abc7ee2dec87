/*
 * Runs the sign-up screen: the user sets the server host and port, accepts the terms and presses
 * connect. Connect first tries AAD sign-in through the server API. A 404 reply marks AAD as
 * unsupported and reveals the email and password fields. Later presses go through Login, which
 * posts the credentials, saves the returned token and starts the main activity. The
 * bAADNotSupported flag is the only state shared between these paths, and it lives only as long as
 * this instance. A language change relaunches the screen with its own intent, and the terms link
 * opens a privacy page on the entered server.
 */
package com.vallenor.ctpcontrolmobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.base.BaseActivity;
import com.framework.helpers.DialogHelper;
import com.framework.helpers.LanguageHelper;
import com.framework.helpers.Utils;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen offers login via email/password.
 */
public class RegistrationActivity extends BaseActivity {
    private static final String TAG = "RegistrationActivity";

    /**
     * Set only by a 404 reply to AAD sign-in. Once true, every connect press on this instance
     * calls Login instead.
     */
    private boolean bAADNotSupported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_new);
        // initUI runs before setListeners; both look up views, so setContentView must come first.
        initUI();
        setListeners();
    }

    private void initUI() {
        // Starts with the ip/port section and the credentials hidden, and fills the address fields
        // from the saved registration ip and port.
        setLocalIpContainerVisibility(false);
        initAddressFields();

        SpannableString content = new SpannableString(getString(R.string.language_btn));
        // The span covers the full length of the language label, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        getLanguageTextView().setText(content);

        setTermOfUseToFitScreen();

        getCredentialsContainer().setVisibility(View.GONE);
    }

    /**
     * The five listed languages show the lower terms link and hide the inline one; every other
     * language does the reverse. Exactly one of the two links is visible either way.
     */
    private void setTermOfUseToFitScreen() {
        LanguageEnum language = LanguageHelper.getAppLanguage(this);
        switch (language) {
            case german:
            case italian:
            case spanish:
            case russian:
            case dutch:
                getTermsLinkTextViewInLine().setVisibility(View.GONE);
                getTermsLinkTextViewBelow().setVisibility(View.VISIBLE);
                break;

            default:
                getTermsLinkTextViewInLine().setVisibility(View.VISIBLE);
                getTermsLinkTextViewBelow().setVisibility(View.GONE);
        }
    }

    private void initAddressFields() {
        String ip = App.getRegIp(this);
        getIpInput().setText(ip);
        String port = App.getRegPort(this);
        getPortInput().setText(port);
    }

    private void setListeners() {
        getLanguageTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showLangDialog(RegistrationActivity.this, new DialogHelper.LangDialogListener() {
                    @Override
                    public void onLangChanged() {
                        // Relaunches this activity with its own intent and no animations, so
                        // onCreate rebuilds the layout and strings after the language change.
                        Intent intent = getIntent();
                        overridePendingTransition(0, 0);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                    }
                });
            }
        });

        getConnectBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Connect btn", "clicked");
                // The terms checkbox is tested before anything else, so an unchecked box ends the
                // press with an error and no wait dialog.
                String ipOrHost = getEditText(R.id.edit_host_ip).trim();
                String port = getEditText(R.id.edit_host_port).trim();

                if (!Boolean.valueOf(getTermsCheckBox().isChecked())) {
                    showError(getString(R.string.login_terms_checkbox_not_checked_msg), null);
                    return;
                }

                // Host and port are saved only when both are non-empty. If either is empty, the
                // previous App values are kept and the connect goes on. A host containing
                // whitespace, for example "my host", ends the press with an error.
                if (!Utils.isNullOrEmpty(ipOrHost) && !Utils.isNullOrEmpty(port)) {
                    if (Utils.isContainWhiteSpace(ipOrHost)) {
                        showError(getString(R.string.login_no_valid_inputs), null);
                        return;
                    }
                    App.registrationIp = ipOrHost;
                    App.registrationPort = port;

                    // save last ip & port used
                    App.setRegIp(This, ipOrHost);
                    App.setRegPort(This, port);
                }

                // Shown before the branch below. The AAD callback hides it on failure, on a 404,
                // on other error codes and on success.
                showWait(R.string.wait_signup);

                if (bAADNotSupported) {
                    Login();
                } else {
                    // The 404 branch changes views, so it posts that work through runOnUiThread.
                    KodakApi.getInstance().AAD_Signin(RegistrationActivity.this, new Callback() {
                        @Override
                        public void onFailure(okhttp3.Call call, IOException e) {
                            if ((e != null) && (e.getLocalizedMessage() != null))
                                Log.e(TAG, e.getLocalizedMessage());

                            App.toast(RegistrationActivity.this, getString(R.string.network_connection_error));
                            hideWait();
                        }

                        @Override
                        public void onResponse(okhttp3.Call call, Response response) throws IOException {
                            boolean bProductionUser = false;
                            Log.i(TAG, response.message());
                            if (response.isSuccessful()) {
                                String strBody = response.body().string();
                                // Strips everything of the form <...>; for example "<p>yes</p>"
                                // becomes "yes". The remaining text, if it is non-empty, goes to
                                // GetAADProduction, and its result is stored as "true" or "false".
                                String strReplaceAll = strBody.replaceAll("\\<[^>]*>", "");
                                Log.i(TAG, strReplaceAll);

                                // Called before App.authentication is used in this branch.
                                App.CreateAuthentication();
                                if (!strReplaceAll.isEmpty()) {
                                    bProductionUser = App.authentication.GetAADProduction(strReplaceAll);
                                }
                                hideWait();

                                App.setAADLogin(This, true);
                                App.setAADProduction(This, bProductionUser ? "true" : "false");

                                App.authentication.CreateAccount(false, bProductionUser);
                            } else if (response.code() == 404) {
                                response.close();
                                App.toast(RegistrationActivity.this, getString(R.string.login_no_valid_inputs));
                                // With the flag set, the next connect press skips AAD and calls
                                // Login. The credentials container is revealed so the fields can
                                // be filled in.
                                bAADNotSupported = true;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        getCredentialsContainer().setVisibility(View.VISIBLE);
                                        hideWait();
                                    }
                                });

                            } else {
                                response.close();
                                App.toast(RegistrationActivity.this, getString(R.string.network_connection_error));
                                hideWait();
                            }
                        }
                    });
                }
            }
        });

        // Toggles the ip/port section on its current visibility; the label text changes with it.
        getAdvancedBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getConnectByIpContainer().getVisibility() == View.VISIBLE) {
                    setLocalIpContainerVisibility(false);
                } else {
                    setLocalIpContainerVisibility(true);
                }
            }
        });

        getResetToDefaultBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the saved registration ip and port to their defaults, then fills the
                // fields again from them.
                App.setIpAndPortToDefaults(RegistrationActivity.this);
                initAddressFields();
            }
        });

        getTermsLinkTextViewInLine().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTermOfUseLink();
            }
        });

        getTermsLinkTextViewBelow().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTermOfUseLink();
            }
        });
    }

    /**
     * Both trimmed fields are required. If either is empty, an error is shown and no request is
     * sent.
     */
    private void Login() {
        final String email = getEditText(R.id.edit_email).trim();
        final String pass = getEditText(R.id.edit_password).trim();

        if (Utils.isAnyNullOrEmpty(email, pass)) {
            showError(getString(R.string.login_no_valid_inputs), null);
            return;
        }

        KodakApi.getInstance().signIn(RegistrationActivity.this, email, pass, new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                if ((e != null) && (e.getLocalizedMessage() != null))
                    Log.e(TAG, e.getLocalizedMessage());

                App.toast(RegistrationActivity.this, getString(R.string.network_connection_error));
                hideWait();
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The email is saved before the body is parsed, so it stays stored even when
                    // no token is found.
                    App.setUserEmail(RegistrationActivity.this, email);
                    String strBody = response.body().string();
                    try {
                        JSONObject jsonBody = new JSONObject(strBody);
                        // A body without "auth_token_secret" throws JSONException. The wait dialog
                        // is then hidden and signup_failed shown.
                        String token = jsonBody.getString("auth_token_secret");
                        App.setAccessToken(RegistrationActivity.this, token);

                        App.startMainActivity();
                    } catch (JSONException e) {
                        hideWait();
                        App.toast(RegistrationActivity.this, getString(R.string.signup_failed));
                        if (e.getLocalizedMessage() != null)
                            Log.e(TAG, e.getLocalizedMessage());
                    }
                } else {
                    response.close();
                    hideWait();
                    // A 401 shows signup_failed; any other unsuccessful code is reported as a
                    // network connection error.
                    if (response.code() != 401)
                        App.toast(RegistrationActivity.this, getString(R.string.network_connection_error));
                    else
                        App.toast(RegistrationActivity.this, getString(R.string.signup_failed));
                }
            }
        });
    }

    /**
     * Builds the URL from the raw fields; a host without a scheme gets http, e.g. host "myhost" and
     * port "8080" give "http://myhost:8080/KodakPrivacyNotice.html".
     */
    private void goToTermOfUseLink() {
        String ipOrHost = getEditText(R.id.edit_host_ip).trim();
        String port = getEditText(R.id.edit_host_port).trim();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String url = ipOrHost + ":" + port + "/KodakPrivacyNotice.html";
        // Any url that already starts with http, https included, is kept unchanged.
        if (!url.startsWith("http"))
            url = "http://" + url;
        browserIntent.setData(Uri.parse(url));
        startActivity(browserIntent);
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the section keeps its layout space. The button
     * label switches between the advanced and basic strings.
     */
    private void setLocalIpContainerVisibility(boolean isVisible) {
        if (!isVisible) {
            getAdvancedBtn().setText(R.string.login_advanced);
            getConnectByIpContainer().setVisibility(View.INVISIBLE);
        } else {
            getAdvancedBtn().setText(R.string.login_basic);
            getConnectByIpContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each getter looks up its view by id on every call; nothing is cached.
     */
    private TextView getAdvancedBtn() {
        return (TextView) findViewById(R.id.connect_by_ip_btn);
    }

    private TextView getResetToDefaultBtn() {
        return (TextView) findViewById(R.id.reset_to_default_btn);
    }

    private LinearLayout getConnectByIpContainer() {
        return (LinearLayout) findViewById(R.id.local_ip_container);
    }

    private LinearLayout getCredentialsContainer() {
        return (LinearLayout) findViewById(R.id.credentials_container);
    }

    private Button getConnectBtn() {
        return (Button) findViewById(R.id.buttonRegister);
    }

    private EditText getEmailInput() {
        return (EditText) findViewById(R.id.edit_email);
    }

    private EditText getPassInput() {
        return (EditText) findViewById(R.id.edit_password);
    }

    private EditText getIpInput() {
        return (EditText) findViewById(R.id.edit_host_ip);
    }

    private EditText getPortInput() {
        return (EditText) findViewById(R.id.edit_host_port);
    }

    private CheckBox getTermsCheckBox() {
        return (CheckBox) findViewById(R.id.terms_checkbox);
    }

    private TextView getTermsLinkTextViewInLine() {
        return (TextView) findViewById(R.id.terms_link_textView1);
    }

    private TextView getTermsLinkTextViewBelow() {
        return (TextView) findViewById(R.id.terms_link_textView2);
    }

    private ImageView getLogoImageView() {
        return (ImageView) findViewById(R.id.logo);
    }

    private TextView getLanguageTextView() {
        return (TextView) findViewById(R.id.login_language_textView);
    }

    /**
     * These base-class hooks do nothing here: setupActionBar returns null, and loadImage and
     * alertBackPressed are empty.
     */
    @Override
    public View setupActionBar(String title, boolean enableDrawer, boolean showLogo) {
        return null;
    }

    @Override
    public void loadImage(ImageButton imageButton) {
    }

    @Override
    public void alertBackPressed(Runnable runnableOnAction) {
    }

}
