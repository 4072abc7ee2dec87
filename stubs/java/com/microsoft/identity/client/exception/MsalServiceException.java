// Stand-in for Microsoft sign-in (MSAL), which needs Microsoft's identity service: just the types and
// calls the app uses. See PublicClientApplication.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {

    public MsalServiceException(String errorCode, String message) {
        super(errorCode, message);
    }
}
