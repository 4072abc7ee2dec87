// Stand-in for Microsoft sign-in (MSAL), which needs Microsoft's identity service: just the types and
// calls the app uses. See PublicClientApplication.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
