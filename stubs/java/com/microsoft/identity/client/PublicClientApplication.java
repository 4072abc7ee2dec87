// Stand-in for Microsoft sign-in (MSAL), which needs Microsoft's identity service. The
// application is created from the raw JSON config the app passes (it must name a client_id).
// signIn and acquireTokenSilentAsync succeed with an unsigned JWT whose claims oid, unique_name
// and email name the stand-in's account: the system property msal.standin.account, by default
// aad.user@printshop.example. Every callback runs on the main thread, as MSAL's do.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String clientId;
    private final SharedPreferences prefs;

    private PublicClientApplication(String clientId, Context context) {
        this.clientId = clientId;
        this.prefs = context.getApplicationContext().getSharedPreferences("msal_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * The signed-in account is kept in the app's preferences, so it outlives the process.
     */
    private IAccount signedInAccount() {
        final String name = prefs.getString("account", null);
        return name == null ? null : () -> name;
    }

    public static void createSingleAccountPublicClientApplication(final Context context, final int configFileResourceId,
                                                                   final IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            String config = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            final String clientId = new JSONObject(config).getString("client_id");
            mainHandler.post(() -> listener.onCreated(new PublicClientApplication(clientId, context)));
        } catch (final Exception e) {
            mainHandler.post(() -> listener.onError(new MsalClientException("invalid_configuration", e.toString())));
        }
    }

    private static String base64Url(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private IAuthenticationResult tokenFor(IAccount account) throws Exception {
        JSONObject claims = new JSONObject()
                .put("aud", clientId)
                .put("oid", UUID.nameUUIDFromBytes(account.getUsername().getBytes(StandardCharsets.UTF_8)).toString())
                .put("unique_name", account.getUsername())
                .put("email", account.getUsername());
        // The token is built locally, with alg none and an empty signature part, whereas MSAL
        // returns a signed token issued by Microsoft's identity platform.
        final String token = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
        return () -> token;
    }

    @Override
    public void getCurrentAccountAsync(final CurrentAccountCallback callback) {
        final IAccount account = signedInAccount();
        mainHandler.post(() -> callback.onAccountLoaded(account));
    }

    @Override
    public void signIn(Activity activity, String loginHint, String[] scopes, final AuthenticationCallback callback) {
        // Succeeds at once with a fixed account and shows no UI, ignoring the activity, login hint
        // and scopes; MSAL's signIn opens an interactive sign-in.
        prefs.edit().putString("account", System.getProperty("msal.standin.account", "aad.user@printshop.example")).commit();
        final IAccount account = signedInAccount();
        mainHandler.post(() -> {
            try {
                callback.onSuccess(tokenFor(account));
            } catch (Exception e) {
                callback.onError(new MsalClientException("unknown_error", e.toString()));
            }
        });
    }

    @Override
    public void signOut(final SignOutCallback callback) {
        prefs.edit().remove("account").commit();
        mainHandler.post(callback::onSignOut);
    }

    @Override
    public void acquireTokenSilentAsync(String[] scopes, String authority, final SilentAuthenticationCallback callback) {
        // The scopes and authority are ignored here, unlike MSAL, which requests a token for them.
        final IAccount account = signedInAccount();
        mainHandler.post(() -> {
            try {
                if (account == null)
                    callback.onError(new MsalUiRequiredException("no_account_found", "No account is signed in"));
                else
                    callback.onSuccess(tokenFor(account));
            } catch (Exception e) {
                callback.onError(new MsalClientException("unknown_error", e.toString()));
            }
        });
    }
}
