/*
 * Wraps the app's HTTP calls to a registration server and a working server, and turns their JSON
 * replies into maps for callbacks. signUp and signInServer post to the registration address held
 * in App and store the returned access token, and also the working address and port. Later calls
 * build their URLs from that stored working address through buildApiUrl, so one of those two must
 * succeed first. Most device and push calls go through commonRequest, which checks the reply with
 * ErrorCodes, toggles App's offline flag and the toolbar refresh icon, then hands the parsed map
 * to a per-call Callback. Results and errors reach the caller through an ApiEngineAction, and the
 * shared executor field is passed to every asynchronous request.
 */
package com.vallenor.ctpcontrolmobile.api;

import android.content.Context;
import android.util.Log;
import android.widget.ImageButton;

import com.dg.http.HttpRequest;
import com.dg.http.HttpResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.framework.helpers.Callback;
import com.framework.helpers.Utils;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.DeviceEntity;
import com.vallenor.ctpcontrolmobile.models.DeviceStatusEntity;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiEngine {

    private static ApiEngine instance = null;
    public static boolean lastConnectionFailed;

    protected ApiEngine() {
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * the executor set on it is shared by every caller of this class.
     */
    public static ApiEngine getInstance() {
        if (instance == null) {
            instance = new ApiEngine();
        }
        return instance;
    }

    /**
     * Handed to every getResponseAsync call below; nothing in this class assigns it, so it stays
     * null until a caller sets it on the singleton.
     */
    public ThreadPoolExecutor executor;

    public String buildUrlWithParams(String base, Map<String, Object> params) {

        if (params != null) {
            try {
                boolean first_param_added = false;
                // A base that already carries a query string is continued with '&' rather than
                // given a second '?'.
                if (base.contains("?")) {
                    first_param_added = true;
                }
                for (String key : params.keySet()) {
                    Object val = params.get(key);
                    if (first_param_added) {
                        base += "&";
                    } else {
                        base += "?";
                    }
                    if (params.get(key) instanceof String) {
                        base += String.format("%s=%s", key, URLEncoder.encode((String) val, "UTF-8"));
                    } else if (params.get(key) instanceof Integer) {
                        base += String.format("%s=%d", key, val);
                    } else if (params.get(key) instanceof Boolean) {
                        base += String.format("%s=%s", key, ((Boolean) val) ? "yes" : "no");
                    } else {
                        base += String.format("%s=%s", key, URLEncoder.encode(val.toString(), "UTF-8"));
                    }
                    first_param_added = true;
                }
            } catch (Exception e) {
                Log.i("HREQ", "Exception: " + e.toString());
            }
        }

        return base;
    }

    /**
     * Posts the sign-up fields and this device's unique ID as a JSON body to auth/signup on the
     * registration server. On a Success reply it stores auth_token_secret as the access token,
     * plus working_ip and working_port, which buildApiUrl uses for every later call. A reply that
     * does not parse, or that carries a non-Success code, goes to action.error instead.
     */
    public void signUp(final Context context, final String nickname, final String email, final String password, final String phone, final ApiEngineAction action) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("client_nickname", nickname);
            requestData.putOpt("email", email);
            requestData.putOpt("password", password);
            requestData.putOpt("phone", phone);
            // putOpt leaves out any key whose value is null, so an absent field is missing from
            // the body rather than sent as null.
            requestData.putOpt("device_unique_key", Utils.getDeviceUniqueID(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Null params leave the formatted URL as it is; the address is joined as ip:port/path,
            // so any scheme has to be part of registrationIp itself.
            HttpRequest.postRequest(buildUrlWithParams(String.format("%s:%s/%s", App.registrationIp, App.registrationPort, "auth/signup"), null))
                    .setRequestBody(requestData.toString())
                    .setContentType("application/json")
                    .setConnectTimeout(20000)
                    .getResponseAsync(new HttpRequest.AsyncHttpRequestResponseListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            Map<String, Object> jsonResult = getJsonResult(response);
                            final ErrorCodes errorCode = ErrorCodes.checkError(response, jsonResult);
                            // The null check keeps the get calls below from running on a body that
                            // did not parse as a JSON object.
                            if (jsonResult == null || errorCode != ErrorCodes.Success) {
                                action.error(errorCode);
                                return;
                            }
                            App.setAccessToken(context, jsonResult.get("auth_token_secret").toString());
                            App.setWorkingIp(context, "http://" + jsonResult.get("working_ip").toString());
                            App.setWorkingPort(context, jsonResult.get("working_port").toString());
                            action.success();

                        }
                    }, executor);

        } catch (Exception e) {
            // A failure while building or sending the request is only printed, and action is not
            // called in that case.
            e.printStackTrace();
        }
    }

    /**
     * Sends the email, password and device ID as form parameters to appUser/auth/signin on the
     * registration server. Unlike signUp, it keeps the registration address and port as the
     * working ones, so later API calls go to the same server.
     */
    public void signInServer(final Context context, final String email, final String password, final ApiEngineAction action) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            params.put("email", email);
            params.put("password", password);
            params.put("device_unique_key", Utils.getDeviceUniqueID(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            HttpRequest.post(String.format("%s:%s/%s/%s", App.registrationIp, App.registrationPort, "appUser", "auth/signin"))
                    .setHttpMethod("POST")
                    .addParams(params)
                    .setContentType("application/x-www-form-urlencoded")
                    .setConnectTimeout(20000)
                    .getResponseAsync(new HttpRequest.AsyncHttpRequestResponseListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            Map<String, Object> jsonResult = getJsonResult(response);
                            final ErrorCodes errorCode = ErrorCodes.checkError(response, jsonResult);
                            if (jsonResult == null || errorCode != ErrorCodes.Success) {
                                action.error(errorCode);
                                return;
                            }
                            App.setAccessToken(context, jsonResult.get("auth_token_secret").toString());
                            App.setWorkingIp(context, App.registrationIp);
                            App.setWorkingPort(context, App.registrationPort);
                            action.success();

                        }
                    }, executor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the body is not a JSON object, because the parse exception is swallowed.
     */
    private JSONObject getJsonObjectFromResult(HttpResponse response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response.getResponseText());
        } catch (Exception ex) {
        }
        return json;
    }

    private JSONArray getJsonArrayFromResult(HttpResponse response) {
        JSONArray json = null;
        try {
            json = new JSONArray(response.getResponseText());
        } catch (Exception ex) {
        }
        return json;
    }

    /**
     * Parses a JSON object string into a Map with Jackson. Because the target is a plain Map,
     * values come back as Strings, numbers, Booleans, Lists and nested Maps. On malformed input
     * the stack trace is printed and null is returned. parsePush relies on this for push payloads.
     */
    public static Map<String, Object> getJsonResult(String result)
    {
        Map<String, Object> jsonResult = null;
        ObjectMapper mapper = new ObjectMapper();
        // A new mapper and date format set to GMT are built on every call; neither is kept between
        // calls.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        mapper.setDateFormat(df);
        try {
            jsonResult = mapper.readValue(result, Map.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }
    /**
     * Same parsing as the String version, but it reads the response body, returns null for a null
     * response, and logs rather than prints on failure. Every request callback here calls it and
     * treats a null result as an error, whatever code ErrorCodes reports.
     */
    protected Map<String, Object> getJsonResult(HttpResponse response) {
        Map<String, Object> jsonResult = null;
        ObjectMapper mapper = new ObjectMapper();
        TimeZone tz = TimeZone.getTimeZone("GMT");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        mapper.setDateFormat(df);
        if (response == null) {
            return null;
        }
        try {
            jsonResult = mapper.readValue(response.getResponseText(), Map.class);
        } catch (JsonParseException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        } catch (JsonMappingException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        } catch (IOException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        }
        return jsonResult;
    }

    /**
     * Variant for bodies whose top level is a JSON array. It returns a raw List of plain Jackson
     * values, or null for a null response or a parse failure.
     */
    public List getJsonArrayResult(HttpResponse response) {
        List jsonResult = null;
        ObjectMapper mapper = new ObjectMapper();
        TimeZone tz = TimeZone.getTimeZone("GMT");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(tz);
        mapper.setDateFormat(df);
        if (response == null) {
            return null;
        }
        try {
            String responseStr = response.getResponseText();
            jsonResult = mapper.readValue(response.getResponseText(), List.class);
        } catch (JsonParseException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        } catch (JsonMappingException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        } catch (IOException e) {
            Log.i("HREQ", "Exception: " + e.toString());
        }
        return jsonResult;
    }

    public String buildApiUrl(Context context, String methodName, Map<String, Object> params) {
        return buildUrlWithParams(String.format("%s:%s/%s/%s", App.getWorkingIp(context), App.getWorkingPort(context), "appUser", methodName), params);
    }

    boolean checkJsonError(HttpResponse response, ApiEngineAction action) {
        return true;
    }

    /**
     * Shared path for authorized API calls. It posts requestData as JSON to
     * buildApiUrl(methodName) with the stored access token as authorization. Only an
     * ErrorConnectionError switches the app to offline mode and shows the offline refresh icon;
     * other errors leave the offline flag as it was. Any error then goes to action.error. A good
     * reply clears offline mode, restores the normal icon and passes the map to onResponse, where
     * each public method picks its fields and calls action.success.
     */
    private void commonRequest(final Context context, final String methodName, final JSONObject requestData, final ApiEngineAction action, final Callback onResponse) {
        PreferencesEntity prefs = PreferencesEntity.load(context);
        // The stored period is parsed before the try below, so a non-numeric value throws
        // NumberFormatException straight to the caller, and no request is sent.
        int timeout = 2000;
        // An auto-reload period of -2 uses a near-immediate connect timeout
        if (Integer.parseInt(prefs.getAutoReloadPeriod()) == -2) {
            timeout = 1;
        }
        try {
            HttpRequest.postRequest(buildApiUrl(context, methodName, null))
                    .setAuthorization(App.getAccessToken(context))
                    .setRequestBody(requestData.toString())
                    .setContentType("application/json")
                    .setConnectTimeout(timeout)
                    .getResponseAsync(new HttpRequest.AsyncHttpRequestResponseListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            Map<String, Object> jsonResult = getJsonResult(response);
                            final ErrorCodes errorCode = ErrorCodes.checkError(response, jsonResult);

                            if (jsonResult == null || errorCode != ErrorCodes.Success) {

                                if (errorCode == ErrorCodes.ErrorConnectionError) {
                                    App.isOfflineMode = true;
                                    setRefreshButtonImage(false);
                                }
                                // With a null action the error is reported to no one; the offline
                                // handling above still runs.
                                if (action != null)
                                    action.error(errorCode);
                                return;
                            }
                            // Any parsed Success reply ends offline mode, even if an earlier call
                            // had set it.
                            App.isOfflineMode = false;
                            setRefreshButtonImage(true);

                            onResponse.runWithJson(jsonResult);

                        }
                    }, executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Form-typed counterpart of commonRequest. It sends requestData's JSON text as the body with
     * content type application/x-www-form-urlencoded, the token in a token header and a fixed
     * 20000 connect timeout. It then handles the reply the same way as commonRequest.
     */
    private void commonPostRequest(final Context context, final String methodName, final JSONObject requestData, final ApiEngineAction action, final Callback onResponse) {
        PreferencesEntity prefs = PreferencesEntity.load(context);
        Integer.parseInt(prefs.getAutoReloadPeriod());
        try {
            HttpRequest.post(buildApiUrl(context, methodName, null))
                    .setHttpMethod("POST")
                    .setRequestBody(requestData.toString())
                    .setContentType("application/x-www-form-urlencoded")
                    .setConnectTimeout(20000)
                    .addHeader("token", App.getAccessToken(context))
                    .getResponseAsync(new HttpRequest.AsyncHttpRequestResponseListener() {
                        @Override
                        public void onResponse(HttpResponse response) {
                            Map<String, Object> jsonResult = getJsonResult(response);
                            final ErrorCodes errorCode = ErrorCodes.checkError(response, jsonResult);

                            if (jsonResult == null || errorCode != ErrorCodes.Success) {

                                if (errorCode == ErrorCodes.ErrorConnectionError) {
                                    App.isOfflineMode = true;
                                    setRefreshButtonImage(false);
                                }
                                if (action != null)
                                    action.error(errorCode);
                                return;
                            }
                            App.isOfflineMode = false;
                            setRefreshButtonImage(true);

                            onResponse.runWithJson(jsonResult);

                        }
                    }, executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the toolbar refresh button through App.getContext() and shows either the normal or
     * the offline icon. Any failure, such as the view being absent from the current screen, is
     * caught and printed, so the request callback continues.
     */
    void setRefreshButtonImage(boolean flag) {
        try {
            ImageButton refreshButton = (ImageButton) (App.getContext().findViewById(R.id.toolbar_refresh));
            refreshButton.setImageResource(flag ? R.drawable.button_refresh : R.drawable.button_refresh_offline);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts an empty body to auth/logout. The stored token is cleared only after a Success reply,
     * so a failed logout leaves the local sign-in in place.
     */
    public void logout(final Context context, final ApiEngineAction action) {
        commonRequest(context, "auth/logout", new JSONObject(), action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                App.clearAuthTokenInPreferences(context);
                action.success();
            }
        });
    }

    /**
     * Goes through commonRequest, so the email is posted to the working address together with
     * whatever access token is stored.
     */
    public void forgotPassword(final Context context, final String emailAddress, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("email", emailAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "auth/forgot", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                action.success();
            }
        });
    }

    /**
     * Posts this client's push registration ID with client_type android to me/push_register_token;
     * a Success reply carries no data back to the caller.
     */
    public void pushRegisterToken(final Context context, String registrationId, final ApiEngineAction action) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("client_type", "android");
            requestData.putOpt("registration_id", registrationId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "me/push_register_token", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                    action.success();
            }
        });

    }

    public void pushUnRegisterToken(final Context context, final ApiEngineAction action) {

        JSONObject requestData = new JSONObject();
        commonRequest(context, "me/push_unregister_token", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                action.success();
            }
        });
    }

    /**
     * Asks the server for a test push and passes the reply's token field to success(String).
     * verifyPush posts a value under the same token key to test/push_verification.
     */
    public void testPush(final Context context, final ApiEngineAction action) {

        JSONObject requestData = new JSONObject();
        commonRequest(context, "test/push_request", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                String token = result.get("token").toString();
                action.success(token);
            }
        });
    }

    public void verifyPush(final Context context, String verificationcode, final ApiEngineAction action) {

        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("token", verificationcode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "test/push_verification", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                action.success();
            }
        });
    }

    /**
     * Expects the reply object to wrap the device list under an array key, which DeviceEntity
     * turns into entities. The static type List selects success(List), not success(ArrayList).
     */
    public void getAllDevicesList(final Context context, final ApiEngineAction action) {

        commonRequest(context, "all/devices/list", new JSONObject(), action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                List<DeviceEntity> resultList = DeviceEntity.createListFromJsonArray((ArrayList) result.get("array"));
                action.success(resultList);
            }
        });
    }

    /**
     * Same shape as getAllDevicesList: the array key is converted by DeviceStatusEntity and
     * delivered through success(List).
     */
    public void getMyDevicesStatusesList(final Context context, final ApiEngineAction action) {

        commonRequest(context, "me/devices/statuses", new JSONObject(), action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                List<DeviceStatusEntity> resultList = DeviceStatusEntity.createListFromJsonArray((ArrayList) result.get("array"));
                action.success(resultList);
            }
        });
    }
    /**
     * Returns the whole reply map through success(Map) without picking any fields.
     */
    public void getDeviceCapabilities(final Context context, String deviceId, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        commonRequest(context, "device/capabilities", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                action.success(result);
            }
        });
    }

    /**
     * Any type other than the exact string add, including remove or any other text, removes the
     * device; a null type throws NullPointerException before any request is made.
     */
    public void deviceOperation(final Context context, String type, String deviceId, final ApiEngineAction action) {
        if (type.equals("add")) {
            addDevice(context, deviceId, action);
        } else {
            removeDevice(context, deviceId, action);
        }
    }

    /**
     * Reached only through deviceOperation with type add; the full reply map goes to success(Map).
     */
    private void addDevice(final Context context, String deviceId, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        commonRequest(context, "device/add", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                action.success(result);
            }
        });
    }

    /**
     * Reached from deviceOperation for every type other than add; the full reply map goes to
     * success(Map).
     */
    private void removeDevice(final Context context, String deviceId, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        commonRequest(context, "device/remove", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                action.success(result);
            }
        });
    }

    public void getDeviceStatus(final Context context, String deviceId, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        commonRequest(context, "device/status", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                action.success(result);
            }
        });
    }

    /**
     * Uses the static String parser, so a payload that is not a JSON object yields null.
     */
    public Map<String, Object> parsePush(String push) {
        return getJsonResult(push);
    }

    /**
     * Posts the device ID and flag to device/mute; putOpt omits mute_flag entirely when flag is
     * null.
     */
    public void setDevicePushEnabledFlag(final Context context, String deviceId, Boolean flag, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
            requestData.putOpt("mute_flag", flag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "device/mute", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {

                action.success();
            }
        });
    }

    public void getDeviceQueues(final Context context, String deviceId, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "device/queues", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                action.success(result);
            }
        });
    }

    /**
     * Posts the device ID and lock_flag to device/lock_queue; a null lockFlag is left out of the
     * body by putOpt.
     */
    public void setDeviceLock(final Context context, String deviceId, Boolean lockFlag, final ApiEngineAction action) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.putOpt("device_id", deviceId);
            requestData.putOpt("lock_flag", lockFlag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        commonRequest(context, "device/lock_queue", requestData, action, new Callback() {
            public void runWithJson(Map<String, Object> result) {
                action.success();
            }
        });
    }

}
