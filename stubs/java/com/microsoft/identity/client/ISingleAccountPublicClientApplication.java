// Stand-in for Microsoft sign-in (MSAL), which needs Microsoft's identity service: just the types and
// calls the app uses. See PublicClientApplication.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {

    interface SignOutCallback {
        void onSignOut();

        void onError(MsalException exception);
    }

    interface CurrentAccountCallback {
        void onAccountLoaded(IAccount activeAccount);

        void onAccountChanged(IAccount priorAccount, IAccount currentAccount);

        void onError(MsalException exception);
    }

    void getCurrentAccountAsync(CurrentAccountCallback callback);

    void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);

    void signOut(SignOutCallback callback);

    void acquireTokenSilentAsync(String[] scopes, String authority, SilentAuthenticationCallback callback);
}
