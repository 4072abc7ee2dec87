/*
 * Client for the app's server API, for both REST requests and the job-queue WebSocket. Each
 * request method builds an OkHttp request against the registered address plus "/appUser/" and an
 * action path, and most carry the access token in a "token" header. It enqueues the call and turns
 * the reply into a typed callback, parsing JSON with Gson, or passes the raw OkHttp Callback
 * through. In the methods that wrap their own callback, a transport failure calls setOffline and a
 * successful reply usually calls setOnline; both flip App.isOfflineMode and repaint the toolbar
 * refresh button on the UI thread. One static WebSocket streams job lists to the single registered
 * KodakWsListener, and wsSwitchQueueType either asks the open socket to change queue or opens a
 * new one. The HTTP clients, the socket, its flags and the throttle timestamps are all static, so
 * every object from getInstance shares them.
 */
package com.vallenor.ctpcontrolmobile.serverApi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.ImageButton;

import com.framework.helpers.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.device.DeviceName;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.api.ErrorCodes;
import com.vallenor.ctpcontrolmobile.fragments.QueueListsFragment;
import com.vallenor.ctpcontrolmobile.models.LogEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.AllQueues;
import com.vallenor.ctpcontrolmobile.modelsNew.CTP;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPCapabilities;
import com.vallenor.ctpcontrolmobile.modelsNew.CTPStatusDetail;
import com.vallenor.ctpcontrolmobile.modelsNew.CustomBooleanDeserializer;
import com.vallenor.ctpcontrolmobile.modelsNew.Job;
import com.vallenor.ctpcontrolmobile.modelsNew.Message;
import com.vallenor.ctpcontrolmobile.modelsNew.PushLogEvent;
import com.vallenor.ctpcontrolmobile.modelsNew.Settings;
import com.vallenor.ctpcontrolmobile.pushy.PushEventLogger;
import com.vallenor.ctpcontrolmobile.util.KodakSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class KodakApi {

    /**
     * Gson date pattern for Job dates in socket messages and in the queue-history and all-queues
     * replies; a date in any other layout makes fromJson throw instead of yielding a Job.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Callbacks on the interfaces below run on OkHttp's worker thread after enqueue. The
     * exceptions are the early bad-token and history-throttle errors, which fire at once on the
     * caller's thread. Work on views must therefore be posted to the main thread by the
     * implementer.
     */
    public interface BaseCallback {
        void onError(ErrorCodes errorCode);
        void onSuccess();
    }
    /**
     * Also used by removeCtp, whose success always passes null as data, so implementers must
     * accept a null CTPCapabilities.
     */
    public interface AddCtpCallback {
        void onError(ErrorCodes errorCode);
        void onSuccess(CTPCapabilities data);
    }

    public interface CtpStatusResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(CTPStatusDetail data);
    }

    public interface CtpStatusListResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(List<CTPStatusDetail> data);
    }

    public interface CtpMessagesListResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(List<Message> data);
    }

    public interface CtpCapabilitiesResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(CTPCapabilities data);
    }

    public interface CtpListResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(List<CTP> data);
    }

    public interface SettingResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(Settings data);
    }

    public interface CapabilityListResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(List<CTPCapabilities> data);
    }

    public interface HistoryQueuesResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(List<Job> queue);
    }

    public interface AllQueuesResponse {
        void onError(ErrorCodes errorCode);
        void onSuccess(AllQueues data);
    }

    /**
     * The push id is handed back in both outcomes so a caller waiting on several pushes can match
     * each reply to its push.
     */
    public interface PushContentResponse {
        void onError(ErrorCodes errorCode, String pushId);
        void onSuccess(CTPStatusDetail data, String pushId);
    }

    /**
     * Only one listener is held, in a static field, and setting a new one replaces the old one.
     * Its methods are called from the socket listener inside createWebSocket, on OkHttp's thread.
     */
    public interface KodakWsListener {
        void onError(ErrorCodes errorCode);
        void onReceivedQueue(List<Job> queue);
        void onQueueTypeSwitched(WSQueueTypeEnum queueType);
        void onOpenWebSocket();
        /**
         * Called from onClosing, when the close handshake starts, before the socket has fully
         * closed; onClosed itself only logs.
         */
        void onClose(WebSocket webSocket, int code, String reason);
    }

    /**
     * WebSocket close status codes. OkHttp's close refuses reserved codes such as 1005 and 1006
     * and throws IllegalArgumentException, since those can only be received; pass a sendable one
     * such as CLOSE_NORMAL to closeWS.
     */
    public enum CloseWsErrorCodes {
        CLOSE_NORMAL(1000),
        CLOSE_GOING_AWAY(1001),
        CLOSE_PROTOCOL_ERROR(1002),
        CLOSE_UNSUPPORTED(1003),
        CLOSE_NO_STATUS(1005),
        CLOSE_ABNORMAL(1006),
        Unsupported_Data(1007),
        ;

        private int value;

        CloseWsErrorCodes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * getInstance returns this when set and otherwise hands out a new object. A new object still
     * sees the same connection state because every field of this class is static.
     */
    private static KodakApi instance;
    /**
     * REST client, built once by the first getOkHttpClient call and then reused by every request
     * method.
     */
    private static OkHttpClient client;
    /**
     * WebSocket client, built by the first createWebSocket call; it has a shorter read timeout
     * than the REST client.
     */
    private static OkHttpClient wsClient;
    /**
     * Current socket. It is replaced by each createWebSocket call that passes its checks and set
     * to null by resetWebSocket, which makes the next wsSwitchQueueType open a fresh socket.
     */
    private static WebSocket webSocket;

    /**
     * Instance accessor over a static flag, so any object from getInstance reports the same value.
     */
    public boolean isWebSocketOpen() {
        return isWebSocketOpen;
    }

    public void setWebSocketOpen(boolean webSocketOpen) {
        isWebSocketOpen = webSocketOpen;
    }

    /**
     * Set true in onOpen and false in onClosing or resetWebSocket. While true, wsSwitchQueueType
     * sends a change message over the socket and createWebSocket refuses to open another socket.
     */
    private static boolean isWebSocketOpen = false;

    public static final String TAG = "KodakApi";
    /**
     * Set through setKodakWsListener. Most socket callbacks check it for null before use, but
     * onClosing calls it directly.
     */
    private static KodakWsListener kodakWsListener;
    /**
     * Queue type the app currently expects. onMessage drops a non-empty job list whose first job's
     * exposure status does not match it, which filters out lists still arriving for the previous
     * queue after a switch.
     */
    private static WSQueueTypeEnum wsQueueType;
    /**
     * Millisecond time of the last socket creation. Zero means none yet, or the last socket has
     * started closing; onClosing resets it so a reconnect is not held back by the 800 ms gap.
     */
    private static long wsLastCreationTime;
    /**
     * Millisecond time of the last queue-history request, used for the 900 ms gap. Nothing resets
     * it to zero once a request has been made.
     */
    private static long historyLastRequestTime;

    /**
     * All state is static, so the object returned here only serves as a handle to the shared
     * state.
     */
    public static KodakApi getInstance() {
        if (instance == null) return new KodakApi();
        else return instance;
    }


    /**
     * Picks the client once by address scheme and caches it. The cached client then stays in use
     * whatever the registration address becomes later, and the context argument plays no part in
     * the choice.
     */
    public static OkHttpClient getOkHttpClient(Context context) {
        if (client == null) {
            if (App.registrationIp.substring(0,5).matches("https")){
                client = getHttpSClient();
                Log.d("https-http","https");
            } else
            {
                client = getHttpClient();
                Log.d("https-http","http");
            }
        }
        return client;
    }

    /**
     * Built on first use from the registration address as it is at that moment, then cached like
     * the REST client.
     */
    private static OkHttpClient getWsClient() {
        if (wsClient == null) {
            wsClient = createWssClient();
        }
        return wsClient;
    }

    /**
     * Turns the flag into the form value sent to the server: true becomes "true" and false becomes
     * "false".
     */
    private String getBooleanString(boolean flag) {
        return (flag? Boolean.TRUE:Boolean.FALSE).toString();
    }

    public void setKodakWsListener(KodakWsListener wsListener) {
        kodakWsListener = wsListener;
    }

    private String getServerBaseUrl(Context context) {
        if (Utils.isAllNullOrEmpty(App.registrationIp, App.registrationPort)) {
            App.registrationIp = App.getRegIp(context);
            App.registrationPort = App.getRegPort(context);
        }
        return App.registrationIp + ":" + App.registrationPort + "/appUser/";
    }

    public WebSocket getWebSocket() {
        return webSocket;
    }

    /**
     * Does nothing when no socket has been created. Otherwise it starts OkHttp's close handshake,
     * and onClosing later clears the open flag.
     */
    public void closeWS(int code, String reason) {
        if (webSocket != null) {
            webSocket.close(code, reason);
        }
    }

    /**
     * Closes with code 1000 and the ConnectionError reason name, then clears the flag and the
     * reference right away instead of waiting for onClosing. This lets the next wsSwitchQueueType
     * create a socket at once, though createWebSocket still applies its 800 ms gap.
     */
    public void resetWebSocket() {
        KodakApi.getInstance().closeWS(KodakApi.CloseWsErrorCodes.CLOSE_NORMAL.getValue(), QueueListsFragment.CloseWsReason.ConnectionError.name());
        isWebSocketOpen  = false;
        webSocket = null;
    }

    /**
     * If the web socket is not open, a new web socket will be created.
     * If the web socket is open, a change path request will be sent.
     * Returns immediately.  The actual switch to the queue type is signaled through the KodakWsListener.
     */
    public void wsSwitchQueueType(Context context, WSQueueTypeEnum wsQueueTypeArgument, String serialNumber) {
        // Stored before any branch, so onMessage already filters for the new type while the switch
        // is in flight and drops lists still coming for the old one.
        wsQueueType = wsQueueTypeArgument;
        if (webSocket != null) {
            Log.d("web socket","isWebSocketOpen: " + isWebSocketOpen);
            // With an open socket, a JSON message with the CHANGE path and the new queue value is
            // sent. The server's START message, handled in onMessage, later reports the switch
            // through onQueueTypeSwitched.
            if (isWebSocketOpen){
                WebSocketMessage wsMessage = new WebSocketMessage(WsMessagePathEnum.CHANGE.getValue(), wsQueueTypeArgument.getValue());
                String json = new Gson().toJson(wsMessage);
                webSocket.send(json);
            } else {
                // The socket object exists but is not open, for example after onClosing, so a new
                // one is requested. createWebSocket does nothing if the previous creation was less
                // than 800 ms ago.
                createWebSocket(context, wsQueueTypeArgument, serialNumber);
            }
        } else {
            createWebSocket(context, wsQueueTypeArgument, serialNumber);
        }
    }

    /**
     * Passes when no creation is recorded or more than 800 ms have gone by. For example, a socket
     * created at t=10000 blocks calls up to t=10800, and a call at t=10801 passes.
     */
    private static boolean isLastWsCreationDiffIsValid() {
        if (wsLastCreationTime == 0) return true;
        return System.currentTimeMillis() > wsLastCreationTime + 800;
    }

    /**
     * Same rule with a 900 ms gap. A history request at t=5000 makes calls up to t=5900 fail, and
     * a call at t=5901 passes.
     */
    private static boolean isLastHistoryRequestDiffIsValid() {
        if (historyLastRequestTime == 0) return true;
        return System.currentTimeMillis() > historyLastRequestTime + 900;
    }

    /**
     * Static flag with its accessors; nothing in this class changes it itself, so its meaning lies
     * with the code that sets it.
     */
    private static boolean isWaitingForHistoryJobs = false;

    public static boolean isWaitingForHistoryJobs() {
        return isWaitingForHistoryJobs;
    }

    public static void setIsWaitingForHistoryJobs(boolean isWaitingForHistoryJobs) {
        KodakApi.isWaitingForHistoryJobs = isWaitingForHistoryJobs;
    }


    /**
     * Returns null without doing anything when a socket is already open or the last creation was
     * within 800 ms. Otherwise it returns the new socket at once, although OkHttp connects in the
     * background, so it is not usable until onOpen reports it. The queue type and serial number go
     * in the query string, and the token goes in a header.
     */
    public WebSocket createWebSocket(Context context, WSQueueTypeEnum newQueueType, String serialNumber) {
        if (!isWebSocketOpen && isLastWsCreationDiffIsValid()) {
            // Recorded before connecting, so repeated calls during a pending handshake, when the
            // open flag is still false, are refused by the 800 ms gap.
            wsLastCreationTime = System.currentTimeMillis();

            Log.d("Wssocket","ws creation : " + wsLastCreationTime);
            wsQueueType = newQueueType;
            final String url;
            Map<String, Object> params = new HashMap<>();
            // Each value is cast to String by getUrlWithParams, so both must be Strings or
            // building the URL fails.
            params.put("serial_number", serialNumber);
            params.put("queue_type", newQueueType.getValue());
            // The base address is an http or https URL; OkHttp's newWebSocket takes such URLs and
            // performs the protocol upgrade itself.
            url = getUrlWithParams(getServerBaseUrl(context) + ActionEnum.WEB_SOCKET.getValue(), params);
            OkHttpClient client = getWsClient();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("token", App.getAccessToken(context))
                    .build();
            try {
                webSocket = client.newWebSocket(request, new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        Log.w("Websocket", "onOpen...");
                        // Marks the socket usable for wsSwitchQueueType's change messages and
                        // treats the connection as proof that the server is reachable.
                        isWebSocketOpen = true;
                        setOnline(context);
                        if (kodakWsListener != null) {
                            kodakWsListener.onOpenWebSocket();
                        }
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        // Built per message with DATE_FORMAT so Job dates in the list parse the
                        // same way as the history and all-queues replies.
                        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
                        Log.w("Websocket", "Message: " + message);

                        // A message starting with "[" is a JSON array of jobs; anything else is
                        // parsed as a control object carrying a path and arguments.
                        if (message.substring(0, 1).equals("[")) {
                            try {
                                final List<Job> jobList = gson.fromJson(message, new TypeToken<ArrayList<Job>>() {}.getType());
                                if (jobList != null) {
                                    if (kodakWsListener != null) {
                                        // A non-empty list is delivered only when its first job's
                                        // exposure status matches the expected queue type, and
                                        // only the first job is checked. For example, after
                                        // switching to a new type, a list still arriving for the
                                        // old type is dropped silently with no callback.
                                        if (!jobList.isEmpty() && wsQueueType.isMatchingExposureStatusEnum(jobList.get(0).getExposureStatus())) {
                                            // Null entries from the JSON array are removed before
                                            // delivery, so listeners only see real Job objects.
                                            jobList.removeAll(Collections.singleton(null));
                                            kodakWsListener.onReceivedQueue(jobList);
                                        } else if (jobList.isEmpty()) {
                                            kodakWsListener.onReceivedQueue(jobList);
                                        }
                                    }
                                } else {
                                    Log.e("Websocket", "jobList == null");
                                    if (kodakWsListener != null) {
                                        kodakWsListener.onError(ErrorCodes.UnknownError);
                                    }
                                }
                            } catch (Exception e) {
                                if (e.getLocalizedMessage() != null) {
                                    Log.e("Websocket", e.getLocalizedMessage());
                                }
                                if (kodakWsListener != null) {
                                    kodakWsListener.onError(ErrorCodes.UnknownError);
                                }
                            }
                        } else {
                            // Control messages other than the START path are parsed and then
                            // ignored.
                            WebSocketMessage wsMessage = gson.fromJson(message, WebSocketMessage.class);
                            // String.matches treats the enum value as a regular expression that
                            // must match the whole path.
                            if (wsMessage.getPath().matches(WsMessagePathEnum.START.getValue())) {
                                if (kodakWsListener != null) {
                                    kodakWsListener.onQueueTypeSwitched(WSQueueTypeEnum.getWSQueueType(wsMessage.getArgs().getQueueType()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        super.onClosing(webSocket, code, reason);
                        Log.w("Websocket", "onClosing, code: " + code + ", reason: " + reason);
                        // Clearing both lets wsSwitchQueueType and createWebSocket open a
                        // replacement at once instead of waiting out the 800 ms gap.
                        isWebSocketOpen = false;
                        wsLastCreationTime = 0;
                        kodakWsListener.onClose(webSocket,code,reason);
                    }

                    @Override
                    public void onClosed(WebSocket webSocket, int code, String reason) {
                        // The state was already cleared in onClosing, so this last step only logs.
                        Log.w("Websocket", "onClosed, code: " + code + ", reason: " + reason);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        super.onFailure(webSocket, t, response);
                        Log.e("Websocket", "onFailure", t);
                        // A failed handshake or dropped connection marks the app offline and
                        // reports a connection error. The open flag and creation time are left as
                        // they are here.
                        setOffline(context);
                        if (kodakWsListener != null) {
                            kodakWsListener.onError(ErrorCodes.ErrorConnectionError);
                        }
                    }
                });
            } catch (IllegalArgumentException exception) {
                Log.e("Websocket", "error");
                if (exception.getLocalizedMessage() != null) {
                    Log.e("Websocket", exception.getLocalizedMessage());
                }
                setOffline(context);
                if (kodakWsListener != null) {
                    kodakWsListener.onError(ErrorCodes.UnknownError);
                }
            }
            // The field is returned as well as stored, so callers and getWebSocket see the same
            // object.
            return webSocket;
        }else {return null;}
    }

    /**
     * HTTPS REST client limited to TLS 1.2, with a 45 second read timeout for slow server replies.
     * Any failure while building is rethrown unchecked, so getOkHttpClient never caches a
     * half-built client.
     */
    private static OkHttpClient getHttpSClient() {
        try {
            OkHttpClient.Builder builder = getOkHttpsClientBuilder();
            builder.readTimeout(45, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Plain client for http addresses, with the same 45 second read timeout and the same unchecked
     * rethrow.
     */
    private static OkHttpClient getHttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(45, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static OkHttpClient createWssClient() {
        // Like the REST client, a plain http registration address gets a client that allows ws.
        OkHttpClient.Builder builder = App.registrationIp.substring(0,5).matches("https") ? getOkHttpsClientBuilder() : new OkHttpClient.Builder();
        // The socket client reads with a 15 second timeout, shorter than the 45 seconds of the
        // REST clients.
        builder.readTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Starts from OkHttp's MODERN_TLS spec and narrows it to TLS 1.2 alone. CLEARTEXT is not in
     * the spec list, so a client from this builder cannot reach plain http addresses; that is why
     * the address scheme decides which builder to use.
     */
    private static OkHttpClient.Builder getOkHttpsClientBuilder() {
        try {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            return new OkHttpClient.Builder()
                    .connectionSpecs(Arrays.asList(spec));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends each map entry as an encoded query parameter to a base URL. HttpUrl.parse accepts
     * only full http or https URLs, so the base address must carry one of those schemes. For
     * example, a base ending in the socket action with serial "A1" gives
     * "...?serial_number=A1&queue_type=..." in the HashMap's iteration order.
     */
    private String getUrlWithParams(String url, Map<String, Object> params) {
        HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
        for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            httpBuilder.addQueryParameter(entry.getKey(), (String) entry.getValue());
            // Entries are removed as they are read, so the caller's map is empty afterwards and
            // cannot be reused for a second URL.
            it.remove();
        }
        return httpBuilder.build().toString();
    }

    /**
     * Sends credentials as a form POST without a token header, since none exists before sign-in.
     * The device name from DeviceName labels this session. The raw OkHttp callback receives the
     * response, so the caller must read and close the body and update the offline state.
     */
    public void signIn(Context context, String email, String password, Callback callback) {
        Log.e("signIn","signIn");
        RequestBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("description",DeviceName.getDeviceName())
                .build();
        Request request = new Request.Builder()
                .url(getServerBaseUrl(context) + ActionEnum.SIGN_IN.getValue())
                .post(formBody)
                .build();

        KodakApi.getOkHttpClient(context).newCall(request).enqueue(callback);
    }

    /**
     * Empty form POST with no token header. The caller's OkHttp callback handles the whole
     * response, including closing it.
     */
    public void AAD_Signin(Context context, Callback callback) {
        RequestBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(getServerBaseUrl(context) + ActionEnum.AADsignin.getValue())
                .post(formBody)
                .build();

        KodakApi.getOkHttpClient(context).newCall(request).enqueue(callback);
    }

    /**
     * Empty form POST that carries the stored access token in the header. The reply goes straight
     * to the caller's OkHttp callback.
     */
    public void AADDecodToken(Context context, Callback callback) {
        RequestBody formBody = new FormBody.Builder()

                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.AADDecodToken.getValue())
                .post(formBody)
                .build();

        KodakApi.getOkHttpClient(context).newCall(request).enqueue(callback);
    }

    /**
     * Sent as a GET, the Request.Builder default when no body is set. The raw callback must handle
     * and close the response.
     */
    public void logOut(Context context, Callback callback) {
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.LOG_OUT.getValue())
                .build();
        getOkHttpClient(context).newCall(request).enqueue(callback);
    }

    /**
     * Registers a device by serial number and returns its capabilities parsed from the reply.
     * Transport failure marks the app offline and reports ErrorConnectionError. An HTTP error is
     * mapped by ErrorCodes.getErrorCode and leaves the offline flag as it was.
     */
    public void addCtp(final Context context, String serialNumber, final AddCtpCallback callback) {

        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.ADD_CTP.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                KodakApi.setOffline(context);
                callback.onError(ErrorCodes.ErrorConnectionError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    CTPCapabilities data = null;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Routes every primitive boolean field of CTPCapabilities through
                    // CustomBooleanDeserializer instead of Gson's built-in boolean handling.
                    gsonBuilder.registerTypeAdapter(boolean.class, new CustomBooleanDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        data = gson.fromJson(responseString, CTPCapabilities.class);
                    } catch (Exception e) {
                        if (e.getLocalizedMessage() != null) {
                            Log.e("Kodak", e.getLocalizedMessage());
                        }
                        callback.onError(ErrorCodes.UnknownError);
                        KodakApi.setOffline(context);
                        return;
                    }
                    // Online is set only after parsing succeeds. An empty body makes Gson return
                    // null, which is then passed to onSuccess as it is.
                    KodakApi.setOnline(context);
                    callback.onSuccess(data);
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    /**
     * Success returns no data, so onSuccess receives null.
     */
    public void removeCtp(final Context context, String serialNumber, final AddCtpCallback callback) {
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.REMOVE_CTP.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is not read on success, so it is closed here to release the
                    // connection. The string() calls elsewhere close it as part of reading.
                    response.close();
                    KodakApi.setOnline(context);
                    callback.onSuccess(null);
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    /**
     * The mute value is sent exactly as the caller passes it, unlike sendCtpSettings, which turns
     * a boolean into text.
     */
    public void muteCtp(final Context context, String serialNumber, String muteValue, final BaseCallback callback) {

        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .add("mute", muteValue)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.MUTE_CTP.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    callback.onSuccess();
                    KodakApi.setOnline(context);
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    /**
     * Posts the serial number, the mute flag and the nickname in one form. Success carries no
     * data, so the body is only closed.
     */
    public void sendCtpSettings(final Context context, String serialNumber, boolean mute, String nickname, final BaseCallback callback) {

        // For example, mute=true is sent as "true" and mute=false as "false".
        String muteStr = getBooleanString(mute);
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .add("mute", muteStr)
                .add("nickname", nickname)
                .build();

        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.MY_CTP_SETTINGS.getValue())
                .post(formBody)
                .build();

        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    callback.onSuccess();
                    KodakApi.setOnline(context);
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });

    }

    /**
     * The lock value is sent as the caller passes it. Transport failures are reported without
     * being logged.
     */
    public void lockCtpQ(final Context context, String serialNumber, String lockQueueValue, final BaseCallback callback) {
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .add("lock", lockQueueValue)
                .build();

        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.LOCK_QUEUE.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    KodakApi.setOnline(context);
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    /**
     * Fetches the status of one device by serial number. For HTTP errors it reports through the
     * callback first. For the bridge timeout, bridge-not-connected and not-found codes, it then
     * records a local history entry for this serial number.
     */
    public void ctpStatus(final Context context, final String serialNumber, final CtpStatusResponse callback) {

        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();

        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_STATUS.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    // Gson returns null for an empty body, which falls into the UnknownError
                    // branch below.
                    CTPStatusDetail ctpStatusDetail = new Gson().fromJson(data, CTPStatusDetail.class);
                    if (ctpStatusDetail != null) {
                        callback.onSuccess(ctpStatusDetail);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    ErrorCodes error = ErrorCodes.getErrorCode(response);
                    callback.onError(error);
                    // Only these three codes are logged. The entry uses the current
                    // App.getDateTime time, the MessageHistory display type and the bridge status
                    // that ErrorCodes.getBridgeStatusEnum derives from the error; every other code
                    // is only passed to the callback.
                    switch (error) {
                        case BridgeTimeout:
                        case BridgeNotConnected:
                        case CtpNotFound:
                            LogEntity.addNew(context,serialNumber, App.getDateTime(), CTPStatusDetail.DisplayType.MessageHistory, ErrorCodes.getBridgeStatusEnum(error));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds an empty detail whose display, lock and processor fields are explicitly null,
     * overriding whatever the constructor sets.
     */
    private CTPStatusDetail getNullableDetail () {
        CTPStatusDetail detail = new CTPStatusDetail();
        detail.setCtpDisplayType(null);
        detail.setLockUnlockDisplayType(null);
        detail.setProcessorStatus(null);
        detail.setProcessorDisplayType(null);
        return detail;
    }

    // CTP MESSAGE LIST REQUEST
    public void ctpMessageList(final Context context, String serialNumber, final CtpMessagesListResponse callback) {
        // Message list for one device, parsed as a JSON array. A null parse result, as from an
        // empty body, is reported as UnknownError.
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_MESSAGES.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    List<Message> messages = new Gson().fromJson(data, new TypeToken<ArrayList<Message>>() {
                    }.getType());
                    if (messages != null) {
                        callback.onSuccess(messages);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // CTP LIST OF STATUSES REQUEST
    public void ctpStatusList(final Context context, final CtpStatusListResponse callback) {
        // Without a token it reports BadAuthToken at once on the caller's thread, and no request
        // is sent.
        String token = App.getAccessToken(context);
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCodes.BadAuthToken);
            return;
        }
        Request request = new Request.Builder()
                .header("token", token)
                .url(getServerBaseUrl(context) + ActionEnum.STATUS_LIST.getValue())
                .build();
        getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    List<CTPStatusDetail> statuses = new Gson().fromJson(data, new TypeToken<ArrayList<CTPStatusDetail>>() {
                    }.getType());
                    if (statuses != null) {
                        callback.onSuccess(statuses);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    ErrorCodes error = ErrorCodes.getErrorCode(response);
                    callback.onError(error);
                    // Loaded before the switch so each locally stored device can get its own
                    // history entry when the whole list request fails on a bridge error.
                    List<CTPStatusDetail> storedStatuses = KodakSession.loadCTPStatusList(context);
                    switch (error) {
                        case BridgeTimeout:
                        case BridgeNotConnected:
                        case CtpNotFound:
                            // A missing stored list means no entries are written; the callback has
                            // already been told of the error.
                            if (storedStatuses != null) {
                                for (CTPStatusDetail status : storedStatuses) {
                                    LogEntity.addNew(context, status.getSerialNumber(), App.getDateTime(), CTPStatusDetail.DisplayType.MessageHistory, ErrorCodes.getBridgeStatusEnum(error));
                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    // CAPABILITY OF SPECIFIC CTP REQUEST
    public void ctpCapabilities(final Context context, String serialNumber, final CtpCapabilitiesResponse callback) {
        // Uses the same boolean-aware Gson as addCtp, but a parse failure is caught and only
        // leaves data null. The result then becomes UnknownError while the app stays marked
        // online.
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_CAPABILITIES.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    CTPCapabilities data = null;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(boolean.class, new CustomBooleanDeserializer());
                    Gson gson = gsonBuilder.create();
                    try {
                        data = gson.fromJson(response.body().string(), CTPCapabilities.class);
                    } catch (Exception e) {
                        if (e.getLocalizedMessage() != null) {
                            Log.e("Kodak", e.getLocalizedMessage());
                        }
                    }
                    if (data != null) {
                        callback.onSuccess(data);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // CTP LIST REQUEST
    public void ctpList(final Context context, final CtpListResponse callback) {
        // GET request whose reply is a JSON array of devices, parsed with the custom boolean
        // deserializer.
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_LIST.getValue())
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(boolean.class, new CustomBooleanDeserializer());
                    Gson gson = gsonBuilder.create();
                    List<CTP> ctpList = gson.fromJson(data, new TypeToken<ArrayList<CTP>>() {
                    }.getType());
                    if (ctpList != null) {
                        callback.onSuccess(ctpList);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // REQUEST SETTINGS
    public void getAppSettings(final Context context, final SettingResponse callback) {
        // Returns BadAuthToken at once when there is no token. Otherwise it GETs the settings and
        // parses them with the custom boolean deserializer, and a null result becomes
        // UnknownError.
        String token = App.getAccessToken(context);
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCodes.BadAuthToken);
            return;
        }
        Request request = new Request.Builder()
                .header("token", token)
                .url(getServerBaseUrl(context) + ActionEnum.APP_SETTINGS.getValue())
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(boolean.class, new CustomBooleanDeserializer());
                    Gson gson = gsonBuilder.create();
                    Settings settings = gson.fromJson(data, Settings.class);
                    if (settings != null) {
                        callback.onSuccess(settings);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // CAPABILITY REQUEST
    public void getUserCapabilityList(final Context context, final CapabilityListResponse callback) {
        // Same token check and boolean-aware parsing as getAppSettings, but the reply is a JSON
        // array of capability objects.
        String token = App.getAccessToken(context);
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCodes.BadAuthToken);
            return;
        }
        Request request = new Request.Builder()
                .header("token", token)
                .url(getServerBaseUrl(context) + ActionEnum.CAPABILITY_LIST.getValue())
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(boolean.class, new CustomBooleanDeserializer());
                    Gson gson = gsonBuilder.create();
                    List<CTPCapabilities> capabilities = gson.fromJson(data, new TypeToken<ArrayList<CTPCapabilities>>() {
                    }.getType());
                    if (capabilities != null) {
                        callback.onSuccess(capabilities);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // CTP RESUBMIT SPECIFIC JOB REQUEST
    public void resubmitJob(final Context context, String serialNumber, int jobId, final BaseCallback callback) {
        // The job id goes in the form as its decimal text; for example, 42 is sent as "42".
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .add("job_id", "" + jobId)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_RESUBMIT.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    KodakApi.setOnline(context);
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    // CTP QUEUE HISTORY REQUEST
    public void ctpQueueHistory(final Context context, String serialNumber, final HistoryQueuesResponse callback) {
        // Throttles history requests to one per 900 ms across all callers and devices, since the
        // timestamp is shared.
        if (isLastHistoryRequestDiffIsValid()) {
            // Stamped before the request is sent, so a second call inside the gap is refused even
            // while the first is still waiting for its reply.
            historyLastRequestTime = System.currentTimeMillis();
            RequestBody formBody = new FormBody.Builder()
                    .add("serial_number", serialNumber)
                    .build();
            Request request = new Request.Builder()
                    .header("token", App.getAccessToken(context))
                    .url(getServerBaseUrl(context) + ActionEnum.CTP_QUEUE_HISTORY.getValue())
                    .post(formBody)
                    .build();
            KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (e != null && e.getLocalizedMessage() != null) {
                        Log.e("Kodak", e.getLocalizedMessage());
                    }
                    callback.onError(ErrorCodes.ErrorConnectionError);
                    KodakApi.setOffline(context);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("KodakApi", "Receive history response");
                    if (response.isSuccessful()) {
                        KodakApi.setOnline(context);
                        String data = response.body().string();
                        Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
                        List<Job> queueHistory = gson.fromJson(data, new TypeToken<ArrayList<Job>>() {}.getType());
                        if (queueHistory != null) {
                            // Nulls from the JSON array are dropped so the callback only sees real
                            // jobs, as with socket job lists.
                            queueHistory.removeAll(Collections.singleton(null));
                            callback.onSuccess(queueHistory);
                        } else {
                            callback.onError(ErrorCodes.UnknownError);
                        }
                    } else {
                        callback.onError(ErrorCodes.getErrorCode(response));
                    }
                }
            });
        } else {
            // A throttled call gets UnknownError right away on the caller's thread, the same code
            // used for unreadable replies, so callers cannot tell the two apart by code alone.
            Log.w("KodakApi","Request history not valid");
            callback.onError(ErrorCodes.UnknownError);
        }
    }

    // CTP QUEUE ALL REQUEST
    public void ctpQueueAll(final Context context, String serialNumber, final AllQueuesResponse callback) {
        // Fetches all queues of one device in a single object, parsed with DATE_FORMAT for job
        // dates.
        RequestBody formBody = new FormBody.Builder()
                .add("serial_number", serialNumber)
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.CTP_QUEUE_ALL.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    KodakApi.setOnline(context);
                    String data = response.body().string();
                    Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
                    AllQueues allQueues = gson.fromJson(data, AllQueues.class);
                    if (allQueues != null) {
                        callback.onSuccess(allQueues);
                    } else {
                        callback.onError(ErrorCodes.UnknownError);
                    }
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    public void askTestPush(final Context context, final BaseCallback callback) {
        // Asks the server for a test push and needs a token. Success carries no body data, so the
        // body is closed unread.
        String token = App.getAccessToken(context);
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCodes.BadAuthToken);
            return;
        }
        Request request = new Request.Builder()
                .header("token", token)
                .url(getServerBaseUrl(context) + ActionEnum.GET_PUSH_TEST.getValue())
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null && e.getLocalizedMessage() != null) {
                    Log.e("Kodak", e.getLocalizedMessage());
                }
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    KodakApi.setOnline(context);
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    public void pushRegisterToken(final Context context, String pushToken, final BaseCallback callback) {
        String token = App.getAccessToken(context);
        if (token == null || token.isEmpty()) {
            callback.onError(ErrorCodes.BadAuthToken);
            return;
        }
        // Posts the push token with client_type "android". A missing access token yields
        // BadAuthToken without any request.
        RequestBody formBody = new FormBody.Builder()
                .add("client_type", "android")
                .add("push_token", pushToken)
                .build();
        Request request = new Request.Builder()
                .header("token", token)
                .url(getServerBaseUrl(context) + ActionEnum.PUSH_REGISTER_TOKEN.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(ErrorCodes.ErrorConnectionError);
                KodakApi.setOffline(context);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    response.close();
                    KodakApi.setOnline(context);
                    callback.onSuccess();
                } else {
                    callback.onError(ErrorCodes.getErrorCode(response));
                }
            }
        });
    }

    /**
     * Fetches the status detail for a received push and records the outcome in the push log. Every
     * OkHttp callback path ends with PushEventLogger.savePushLogEvent, so both failed and
     * successful fetches are logged.
     */
    public void getPushContent(final Context context, final PushLogEvent pushLogEvent, final PushContentResponse contentResponse) {
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("local_push_id", pushLogEvent.getPushId())
                    .build();
            Request request = new Request.Builder()
                    .header("token", App.getAccessTokenDB(context))
                    .url(getServerBaseUrl(context) + ActionEnum.PUSH_GET_CONTENT.getValue())
                    .post(formBody)
                    .build();
            KodakApi.getOkHttpClient(context).newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    contentResponse.onError(ErrorCodes.ErrorConnectionError, pushLogEvent.getPushId());
                    KodakApi.setOffline(context);
                    // Saved without a received date or detail, so the log shows that the content
                    // never arrived.
                    PushEventLogger.savePushLogEvent(context, pushLogEvent);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The receipt time is set for any successful HTTP reply, before parsing,
                        // even if the body then parses to null.
                        pushLogEvent.setDatePushContentReceived(Calendar.getInstance().getTime());
                        KodakApi.setOnline(context);
                        String data = response.body().string();
                        CTPStatusDetail status = new Gson().fromJson(data, CTPStatusDetail.class);
                        if (status != null) {
                            contentResponse.onSuccess(status, pushLogEvent.getPushId());
                            // Attached after the success callback, so the saved event below
                            // carries the detail.
                            pushLogEvent.setCtpStatusDetail(status);
                        } else {
                            contentResponse.onError(ErrorCodes.UnknownError, pushLogEvent.getPushId());
                        }
                    } else {
                        contentResponse.onError(ErrorCodes.getErrorCode(response), pushLogEvent.getPushId());
                    }
                    // Runs after every reply, successful or not.
                    PushEventLogger.savePushLogEvent(context, pushLogEvent);
                }
            });
        } catch (Exception e) {
            contentResponse.onError(ErrorCodes.ErrorConnectionError, pushLogEvent.getPushId());
        }
    }

    /**
     * Empty form POST with the token. The raw callback must handle and close the response.
     */
    public void pushUnRegisterToken(final Context context, Callback callback) {
        RequestBody formBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .header("token", App.getAccessToken(context))
                .url(getServerBaseUrl(context) + ActionEnum.PUSH_UNREGISTER_TOKEN.getValue())
                .post(formBody)
                .build();
        KodakApi.getOkHttpClient(context).newCall(request).enqueue(callback);
    }

    // ---------- CONNECTION ----------------------------
    public static void setOffline(Context context) {
        // Sets the global offline flag first, so code that reads it sees the new state even when
        // no refresh button exists to repaint.
        App.isOfflineMode = true;
        setRefreshButtonImage(context,false);
    }

    public static void setOnline(Context context) {
        // Clears the offline flag, then shows the online refresh icon when an activity context was
        // given.
        App.isOfflineMode = false;
        setRefreshButtonImage(context,true);
    }

    /**
     * Changes the toolbar refresh icon to match the connection state. It only acts when the given
     * context is an Activity, so with any other context only the offline flag changes.
     */
    private static void setRefreshButtonImage(final Context context,final boolean isOnline) {
        try {
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is found through App.getContext(), not the passed context,
                        // and a null result, as when the toolbar is absent, is skipped.
                        ImageButton button = (ImageButton) App.getContext().findViewById(R.id.toolbar_refresh);
                        if (button != null) {
                            button.setImageResource(isOnline ? R.drawable.button_refresh : R.drawable.button_refresh_offline);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while posting is printed and swallowed, so a failed icon change never
            // interrupts the request callback that called it.
            e.printStackTrace();
        }
    }
}
