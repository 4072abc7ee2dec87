/*
 * Turns server replies into ErrorCodes constants, and turns those constants into text for the
 * user. checkError works on a reply that has already been parsed into a map plus its HttpResponse
 * status, and it keys on the "error" string. getErrorCode parses an OkHttp Response body with Gson
 * into ErrorResponse and keys on the error text together with the HTTP code. The resulting
 * constant can then become a message through getErrorDescription or getText, become a StatusEnum
 * through getBridgeStatusEnum, or be passed to handleError. checkError also records the connection
 * outcome in ApiEngine.lastConnectionFailed and hides the wait indicator on every non-success
 * return.
 */
package com.vallenor.ctpcontrolmobile.api;

import android.content.Context;
import android.util.Log;

import com.dg.http.HttpResponse;
import com.framework.base.BaseActivity;
import com.framework.base.BaseApp;
import com.framework.helpers.Callback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.StatusEnum;
import com.vallenor.ctpcontrolmobile.modelsNew.ErrorResponse;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.Response;

/**
 * Each constant carries a fixed numeric code from -1 to 33, and no constant uses 21.
 */
public enum ErrorCodes {
    ErrorConnectionError(-1),

    Success(0),
    UnknownError(1),
    BadAuthToken(2),
    NoMatch(3),
    ErrorCodeLoginError(4),
    UserLocked(5),
    AccessDenied(6),
    BadRequest(7),
    UserAlreadyExists(8),
    ErrorWrongValidateCodeError(9),
    ConnectedToAnotherDevice(10),
    InvalidEmail(11),
    WrongOldPassword(12),
    NoImagesFound(13),
    CodeExpired(14),
    CodeUsed(15),
    EmailNotExist(16),
    DownloadExpired(17),
    InvalidId(18),
    AuthorizationError(19),
    NoFoundPassword(20),
    NotVerified(22),
    AssociationNotFound(23),
    PaymentTokenNotFound(24),
    OnlyOneBid(25),
    DeviceVersionNotUpdated(26),
    NotCardFound(27),
    CtpNotFound(28),
    BridgeTimeout(29),
    BridgeNotConnected(30),
    TechnicalError(31),
    InvalidCredentials(32),
    TokenExpired(33);

    private static final String TAG = "ErrorCodes";

    /**
     * Set once from the constant's declaration and exposed through getValue.
     */
    private int code;

    ErrorCodes(int code) {
        this.code = code;
    }

    /**
     * Starts from UnknownError and returns early in two cases: connection failure and success.
     * Otherwise it matches the "error" string through the chain below; the first matching branch
     * wins.
     */
    public static ErrorCodes checkError(HttpResponse res, Map<String, Object> dict) {
        ErrorCodes error = UnknownError;
        if (res == null || dict == null) {
            // A null response or map counts as a failed connection. The next call that has both
            // clears the flag again.
            ApiEngine.lastConnectionFailed = true;
            error = ErrorConnectionError;
            App.getContext().hideWait();
            return error;
        }

        ApiEngine.lastConnectionFailed = false;

        App.dumpMe(dict);
        // check is success
        String sError;
        // Success needs both an "OK" or missing "error" entry and status 200. For example,
        // {"error":"OK"} with status 500 falls through, matches no string branch, and ends as
        // UnknownError.
        if (dict != null && (!dict.containsKey("error") || dict.get("error").toString().equals("OK"))) {
            if (res.getStatusCode() == 200) {
                error = Success;
                return error;
            }
        }

        // From here the "error" value must be a String or null, because the cast throws
        // ClassCastException for any other type.
        sError = (dict == null ? null : (String) dict.get("error"));

        // A reply with no "error" key and status 400 becomes ErrorCodeLoginError; with any other
        // non-200 status it becomes UnknownError.
        if (sError == null) {
            error = res.getStatusCode() == 400 ? ErrorCodeLoginError : UnknownError;
        } else if (sError.equals("unknown") || sError.equals("device-does-not-match") || sError.equals("device_key_not_found")) {
            error = UnknownError;
        } else if (sError.equals("db-error")) {
            error = UnknownError;
        } else if (sError.equals("not-allowed")) {
            error = AccessDenied;
        } else if (sError.equals("invalid-token")) {
            error = BadAuthToken;
        } else if (sError.equals("email-password-do-not-match")) {
            error = NoMatch;
        } else if (sError.equals("authorization-error")) {
            error = AuthorizationError;
        } else if (sError.equals("appuser-locked")) {
            error = UserLocked;
        } else if (sError.equals("email-already-exists")) {
            error = UserAlreadyExists;
        } else if (sError.equals("connected-to-another-device")) {
            error = ConnectedToAnotherDevice;
        } else if (sError.equals("invalid-email")) {
            error = InvalidEmail;
        } else if (sError.equals("code-used")) {
            error = CodeUsed;
        } else if (sError.equals("not-found")) {
            error = EmailNotExist;
        } else if (sError.equals("code-expired")) {
            error = CodeExpired;
        } else if (sError.equals("download-expired")) {
            error = DownloadExpired;
        } else if (sError.equals("no_images_found")) {
            error = NoImagesFound;
        } else if (sError.equals("old-password-does-not-match")) {
            error = WrongOldPassword;
        } else if (sError.equals("invalid-email")) {
            error = InvalidEmail;
        } else if (sError.equals("missind-data")) {
            error = ErrorCodeLoginError;
        } else if (sError.equals("authorization - error")) {
            error = AuthorizationError;
        } else if (sError.equals("old - password - no - match")) {
            error = AuthorizationError;
        } else if (sError.equals("not-verified")) {
            error = AuthorizationError;
        } else if (sError.equals("association-not-found")) {
            error = AssociationNotFound;
        } else if (sError.equals("payment-token-not-found")) {
            error = PaymentTokenNotFound;
        } else if (sError.equals("device-version-not-updated")) {
            error = DeviceVersionNotUpdated;
        } else if (sError.equals("only-one-bid")) {
            error = OnlyOneBid;
        } else if (sError.equals("user-already-exists")) {
            error = UserAlreadyExists;
        } else if (sError.equals("no-card-found")) {
            error = NotCardFound;
        } else if (sError.equals("no-match") || res.getStatusCode() == 400) {
            error = ErrorCodeLoginError;
        } else {
            error = UnknownError;
        }

        App.getContext().hideWait();
        return error;
    }

    public int getValue() {
        return code;
    }

    public String getName() {
        return toString();
    }

    /**
     * Looks up an R.string field whose name equals the constant's name through reflection. For
     * example, ErrorConnectionError resolves to R.string.ErrorConnectionError.
     */
    public String getText() {

        try {
            Field field = R.string.class.getField(toString());
            if (field != null) {

                return BaseApp.getInstance().getString(field.getInt(null));
            }
        } catch (NoSuchFieldException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        } catch (IllegalAccessException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        }
        // Reached when no string resource has that name; the lookup failure has already been
        // logged.
        return "";
    }

    /**
     * Unlike checkError, this reads the raw OkHttp response itself. A null response, an unreadable
     * or unparsable body, or a body without error text all leave the result at UnknownError.
     */
    public static ErrorCodes getErrorCode(Response res) {
        ErrorCodes error = UnknownError;
        String resBody;
        String errText = null;

        if ( res != null ) {
            Gson gson = new Gson();
            try {
                // string() consumes the response body, so the caller cannot read it again after
                // this call.
                resBody = res.body().string();
            } catch ( IOException e ) {
                resBody = null;
                e.printStackTrace();
            }
            try {
                // Gson returns null for null input, so a failed body read leaves errText null
                // instead of throwing.
                ErrorResponse errorResponse = gson.fromJson(resBody, ErrorResponse.class);
                if (errorResponse != null) {
                    errText = errorResponse.getError();
                }
            } catch (JsonSyntaxException jse) {
                if (jse.getLocalizedMessage() != null) {
                    Log.e(TAG, "JsonSyntaxException: " + jse.getLocalizedMessage());
                }
            }


            if (errText != null) {
                // matches() must match the whole text. Because the pattern holds no regex
                // metacharacters, this acts as an exact comparison, and it applies whatever the
                // HTTP status is.
                if (errText.matches("invalid_credentials")) {
                    error = InvalidCredentials;
                }
                else {
                    // For example, 401 with "bridge_timeout" gives BridgeTimeout, 401 with any
                    // other text stays UnknownError, and a 404 with any text stays UnknownError.
                    switch (res.code()) {
                        case 401:
                            switch (errText) {
                                case "ctp_not_found":
                                    error = CtpNotFound;
                                    break;

                                case "bridge_timeout":
                                    error = BridgeTimeout;
                                    break;
                                case "bridge_not_connected":
                                    error = BridgeNotConnected;
                                    break;
                                case "Unauthorized, token expired":
                                    error = TokenExpired;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        // Any 500 reply with error text maps to TechnicalError regardless of that
                        // text. A 500 reply whose body yields no text stays UnknownError.
                        case 500:
                            error = TechnicalError;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return error;
    }

    /**
     * Only the three bridge-related codes have their own StatusEnum. Every other code, Success
     * included, also yields StatusEnum.BridgeTimeout.
     */
    public static StatusEnum getBridgeStatusEnum(ErrorCodes error) {
        switch (error) {
            case BridgeTimeout:
                return StatusEnum.BridgeTimeout;
            case BridgeNotConnected:
                return StatusEnum.BridgeNotConnected;
            case CtpNotFound:
                return StatusEnum.CtpNotFound;
            default:                // shouldn't get here
                return StatusEnum.BridgeTimeout;
        }
    }

    /**
     * Several codes share one resource, for example BadAuthToken and CodeExpired. TokenExpired,
     * UnknownError and Success return fixed English literals, and any code not listed gives "Error
     * code not found".
     */
    public static String getErrorDescription(ErrorCodes error) {

        Context current = App.getContext();

        if (current != null) {
            switch (error) {
                case BadAuthToken:
                case CodeExpired:
                    return current.getString(R.string.ErrorCodeBadAuthToken);
                case UserLocked:
                    return current.getString(R.string.ErrorCodeUserLocked);
                case NoMatch:
                case ErrorCodeLoginError:
                    return current.getString(R.string.ErrorCodeNoMatch);
                case ErrorConnectionError:
                    return current.getString(R.string.ErrorConnectionError);
                case AccessDenied:
                    return current.getString(R.string.ErrorCodeAccessDenied);
                case TokenExpired:
                    return "Unauthorized, token expired";
                case BadRequest:
                    return current.getString(R.string.ErrorCodeUnknownError);
                case CtpNotFound:
                    return current.getString(R.string.error_ctp_not_found);
                case BridgeNotConnected:
                    return current.getString(R.string.error_bridge_not_connected);
                case BridgeTimeout:
                    return current.getString(R.string.error_bridge_timeout);
                case AuthorizationError:
                case InvalidCredentials:
                case NoFoundPassword:
                    return current.getString(R.string.AuthorizationError);
                case UnknownError:
                    return "Communication Error";
                case InvalidEmail:
                    return current.getString(R.string.ErrorInvalidEmail);
                case EmailNotExist:
                    return current.getString(R.string.ErrorEmailNotExist);
                case UserAlreadyExists:
                    return current.getString(R.string.ErrorCodeUserAlreadyExists);
                case Success:
                    return "No Error";
                case TechnicalError:
                    return current.getString(R.string.error_technical_error);
                default:
                    return "Error code not found";
            }
        }

        // Returned whenever App.getContext() yields null, whatever the code.
        return "NC";
    }

    /**
     * Always hides the wait indicator. It acts further only for AuthorizationError; for every
     * other code the callback is not used here.
     */
    public static void handleError(ErrorCodes errorCode, Callback callback) {
        App.getContext().hideWait();

        BaseActivity currentActivity = App.getContext();

        // default error handling
        if (errorCode == AuthorizationError) {

            // The stored auth token is cleared before the error dialog is shown, and the callback
            // is handed to that dialog.
            App.clearAuthTokenInPreferences(App.getContext());

            currentActivity.showError(getErrorDescription(errorCode), callback);
        }
    }
}
