/*
 * Runs Azure AD sign-in for the app through the MSAL single-account client and stores the token it
 * gets in App. CreateAccount must run first: it builds the client on its own schedule, saves it in
 * the static mSingleAccountApp, and then loadAccount picks silent or interactive login.
 * SilentLogin falls back to Login when MSAL reports an error. Login always signs out before it
 * signs in. A successful interactive login fetches the user's email from the server and then opens
 * the main activity. The static bSignout flag, which Logout sets, stops silent login from running
 * or storing tokens, and App.finishedSilentLoginRequest makes sure the main activity is opened
 * only once.
 */
package com.vallenor.ctpcontrolmobile.modelsNew;

import android.util.Log;
import android.widget.Toast;

import com.framework.base.BaseApp;
import com.google.gson.Gson;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.serverApi.KodakApi;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AADAuthentication {
    /**
     * Shape of the JSON that GetAADProduction parses: a success flag plus a data object holding
     * the two flags.
     */
    final class AADSignInMembers {
        public boolean AADSignIn;
        public boolean AADProduction;
    }

    final class AADSignInData {
        public boolean success;
        public AADSignInMembers data;
    }

    /**
     * Longest silent token request seen so far, in milliseconds; it is static, so all instances
     * share it.
     */
    static long maxTime = 0;

    /**
     * Always true, so CreateAccount only takes its two production branches.
     */
    public boolean isProduction() {
        return true;
    }

    final static private String TAG = "AADAuthentication";

    /**
     * Set by Logout and cleared by Login. SilentLogin and its callbacks check it, so nothing is
     * stored after a sign-out.
     */
    public static boolean bSignout = false;
    public static boolean bTokenDone = false;

    public interface monitorAuthenticationResult {
        void onFinish(String authResult);

        void onError(ErrorCodes error);
    }

    /**
     * Login and SilentLogin choose between the QA and production values when App.getAADProduction
     * contains "true"; only SilentLogin passes an authority.
     */
    static final String[] scopesQA = {"api://YOUR_QA_APP_ID/user_impersonation"};
    static final String[] scopesPrd = {"api://YOUR_PRODUCTION_APP_ID/user_impersonation"};
    static final String authorityQA = "https://login.microsoftonline.com/YOUR_QA_TENANT_ID/oauth2/authorize";
    static final String authorityPrd = "https://login.microsoftonline.com/YOUR_PRODUCTION_TENANT_ID/oauth2/authorize";

    /**
     * Static and null until creation succeeds; Login, Logout, SilentLogin and loadAccount each
     * return early while it is null.
     */
    public static ISingleAccountPublicClientApplication mSingleAccountApp;
    private IAccount mAccount;
    IAccount mFirstAccount = null;

    public synchronized void CreateAccount(boolean bSilentLogin, boolean bReadFromUrl) {

        final boolean bProduction = isProduction();
        // Creates a PublicClientApplication object from one of the res/raw/auth_config_single_account*.json files
        int nConfigFile;
        // Chooses one of four config resources by the production flag and the bReadFromUrl flag;
        // with production on, bReadFromUrl alone picks the resource.
        if (bProduction)
            if (bReadFromUrl)
                nConfigFile = R.raw.auth_config_single_account_production;
            else
                nConfigFile = R.raw.auth_config_single_account;
        else if (bReadFromUrl)
            nConfigFile = R.raw.auth_config_single_account_production_dbg;
        else
            nConfigFile = R.raw.auth_config_single_account_dbg;

        Log.e(TAG, "Authentication config for production: " + bProduction);
        PublicClientApplication.createSingleAccountPublicClientApplication(App.getContext(),
            nConfigFile,
            new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {

            @Override
            public void onCreated(ISingleAccountPublicClientApplication application) {
                Log.e(TAG, "mSingleAccountApp = application;");
                // Must be assigned before loadAccount, which returns at once while the client is
                // null.
                mSingleAccountApp = application;
                Log.e(TAG, "loadAccount(bSilentLogin);");
                    loadAccount(bSilentLogin);
                }

            @Override
            public void onError(MsalException exception) {
                Log.e(TAG, "Authentication error: " + exception.getMessage());
                // Any creation error only logs and shows a toast; nothing retries, so later calls
                // find the client still null unless an earlier creation set it.
                showToast("Authentication mismatch");
                if (exception instanceof MsalClientException) {
                    // This means single account mode was used on a multi account device
                    // or you configured authorities on your configuration file but this feature is
                    // not supported in single account mode. Check logs for details
                } else if (exception instanceof MsalServiceException) {
                    // Something happened on the server side, look at error code and message
                }
            }
        });
    }


    /**
     * Signs out, then signs in interactively; signIn runs from both sign-out callbacks, so a
     * failed sign-out still leads to the sign-in prompt.
     */
    public void Login() {

        bSignout = false;
        if (mSingleAccountApp == null) {
            Log.e(TAG, "App account error");
            return;
        }
        // Scopes are chosen once, before sign-out, and the callbacks below capture them.
        String[] scopes = App.getAADProduction(BaseApp.getContext()).contains("true") ? scopesPrd : scopesQA;

        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                Log.e(TAG, "signOut Okay");
                mAccount = null;
                showToast("Signed Out.");
                mSingleAccountApp.signIn(BaseApp.getContext(), null, scopes, getAuthInteractiveCallback());
            }

            @Override
            public void onError(MsalException exception) {
                Log.e(TAG, "signOut error: " + exception.getMessage());
                displayError(exception);
                mSingleAccountApp.signIn(BaseApp.getContext(), null, scopes, getAuthInteractiveCallback());

            }
        });

    }

    /**
     * bSignout is set before the null check, so silent login stays blocked even when no client
     * exists.
     */
    public void Logout() {
        bSignout = true;
        if (mSingleAccountApp == null) {
            return;
        }
        mSingleAccountApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                mAccount = null;
                showToast("Signed Out.");

            }

            @Override
            public void onError(MsalException exception) {
                displayError(exception);
            }
        });
    }

    class DecodedTokenData {
        public String oid;
        public String unique_name;
        public String email;
    }
    /**
     * Asks the server to decode the current token and stores the email it returns. Failure, an
     * error response and success all end by opening the main activity.
     */
    private void ExtractEmailFromToken(){
        KodakApi.getInstance().AADDecodToken(BaseApp.getContext(),new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("Kodak","Failed to get decoded token");
                App.startMainActivity();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.i("Kodak",response.message());
                if (response.isSuccessful()) {
                    String answer = response.body().string();
                    // Removes every angle-bracket tag, so a reply such as "<p>{"email":"x"}</p>"
                    // becomes {"email":"x"} before JSON parsing.
                    answer = answer.replaceAll("\\<[^>]*>", "");
                    Log.i("Kodak",answer);
                    if (!answer.isEmpty()) {

                        // Only oid, unique_name and email are mapped; if the reply has no email, a
                        // null email is stored.
                        DecodedTokenData decodedTokenData = new Gson().fromJson(answer, DecodedTokenData.class);
                        App.setUserEmail(BaseApp.getContext(),decodedTokenData.email);


                    }
                } else {
                    // Only the error path closes the response here; on success, body().string()
                    // reads the body and closes it.
                    response.close();
                    Log.i("Kodak","Failed to get decoded token from server");
                }
                App.startMainActivity();
            }
            final class retVal {
                int photo_id;

            }



        });


    }


    /**
     * The JSON must contain a non-null data object, because data.AADProduction is read directly.
     */
    public boolean GetAADProduction(String aadSignInResult) {

        AADSignInData aadSignInData = new Gson().fromJson(aadSignInResult, AADSignInData.class);
        if (aadSignInData.data.AADProduction)
            return true;
        return false;
    }



    /**
     * On success the token is stored and email lookup starts. An error only shows a toast and a
     * cancel does nothing, so neither opens the main activity.
     */
    public AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                /* Successfully got a token */
                Log.e(TAG, "AuthenticationCallback onSuccess");

                /* Store the auth result */
                String retToken = authenticationResult.getAccessToken();
                App.setAccessToken(BaseApp.getContext(), retToken);
                // Set before the email lookup, so a later silent login success does not open the
                // main activity a second time.
                App.finishedSilentLoginRequest = true;

                ExtractEmailFromToken();
            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                Log.e(TAG, "AuthenticationCallback onError");

                if (exception instanceof MsalClientException) {
                    // This means errors happened in the sdk itself, could be network, Json parse, etc. Check MsalError.java
                    // for detailed list of the errors.
                    showToast("MsalClientException");
                } else if (exception instanceof MsalServiceException) {
                    // This means something is wrong when the sdk is interacting with microsoft identity service
                    showToast("MsalServiceException");
                }

            }

            @Override
            public void onCancel() {
                /* User canceled the authentication */
            }
        };
    }

    /**
     * Requests a token without UI, using QA or production scopes and authority. Any MSAL error
     * except duplicate_command falls back to interactive Login.
     */
    public synchronized void SilentLogin() {
        if (bSignout)
            return;
        if (mSingleAccountApp == null) {
            Log.e(TAG, "mSingleAccountApp is null");
            return;
        }

        Log.e(TAG, "Silent login start");
        try {
            long startTime = System.currentTimeMillis();

            String[] scopes = scopesQA;
            String authority = authorityQA;
            // A substring check, so any value containing "true" chooses production.
            if (App.getAADProduction(BaseApp.getContext()).contains("true")) {
                scopes = scopesPrd;
                authority = authorityPrd;
            }

            mSingleAccountApp.acquireTokenSilentAsync(scopes, authority, new SilentAuthenticationCallback() {
                @Override
                public void onSuccess(IAuthenticationResult authenticationResult) {
                    Log.e(TAG, "SilentLogin onSuccess");
                    // If Logout ran while the request was pending, the token is dropped.
                    if (!bSignout)
                         App.setAccessToken(BaseApp.getContext(), authenticationResult.getAccessToken());


                    // Time from request start to this callback; for example, a 900 ms request
                    // after a 1200 ms maximum leaves maxTime at 1200.
                    long pastTime = System.currentTimeMillis() - startTime;
                    if (maxTime < pastTime) {
                        maxTime = pastTime;
                    }

                    // Opens the main activity only the first time; the flag stays true afterwards.
                    if (!App.finishedSilentLoginRequest) {
                        App.finishedSilentLoginRequest = true;
                        App.startMainActivity();
                    }
                    Log.d(TAG, "Token Acquisition Time: " + String.valueOf(pastTime) + ", Max time: " + String.valueOf(maxTime));
                }

                @Override
                public void onError(MsalException exception) {
                    Log.e(TAG, "SilentLogin error: " + exception.toString());
                    if (bSignout)
                        return;

                    if (exception instanceof MsalClientException) {
                        // An error code containing duplicate_command ends here with no interactive
                        // retry.
                        if (exception.getErrorCode().contains("duplicate_command"))
                            return;
                        Login();

                    } else if (exception instanceof MsalServiceException) {
                        Login();

                    } else if (exception instanceof MsalUiRequiredException) {
                        // Tokens expired or no session, retry with interactive
                        Login();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        Log.e(TAG, "Silent login End function");

    }

    private void showToast(String sMsg) {
        Toast.makeText(App.getContext(), sMsg, Toast.LENGTH_SHORT).show();

    }

    /**
     * Load the currently signed-in account, if there's any.
     */
    private void loadAccount(boolean bSilentLogin) {
        if (mSingleAccountApp == null) {
            return;
        }

        mSingleAccountApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {
            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                mAccount = activeAccount;
                if (bSilentLogin)
                    SilentLogin();
                else
                    Login();
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
                Login();
            }

            @Override
            public void onError(MsalException exception) {
                displayError(exception);
                Login();
            }
        });

    }


    private void displayError(final Exception exception) {
    }

}
