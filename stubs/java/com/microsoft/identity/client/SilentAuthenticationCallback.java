// Stand-in for Microsoft sign-in (MSAL), which needs Microsoft's identity service: just the types and
// calls the app uses. See PublicClientApplication.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
