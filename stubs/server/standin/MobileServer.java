// Plain stand-in for the mobile server that the app talks to and that commands the print shop's CTP
// plate-setters (it can't be had here). It does not imitate a real server's internals: it answers
// every call the app makes under /appUser/ from a JSON data file in the app's own shapes, over
// HTTPS and WSS on 127.0.0.1 with the self-signed certificate in localhost.p12, and changes that
// state as the app acts on it. Tests start it in-process; main starts it as its own process.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * dispatch records each request, then under the server's lock answers the privacy page, AAD
 * switch, password sign-in and JWT claim decoding without a token; other paths need a token header
 * that user() maps to an e-mail, from signIn's UUIDs or an aad user's JWT, and auth/logout bars a
 * token for good. Paths about one CTP find it by the serial_number field, or the query for
 * ws/init, and ctpCall edits its JSON in place. Lock and resubmit changes go to each QueueSocket
 * open on that serial, whose sockets entry holds its shown queue until close or failure. field
 * reads a body clone, so forms stay rereadable.
 */
public class MobileServer extends Dispatcher {

    public static final File DEFAULT_DATA = new File("stubs/server/data.json");
    public static final File KEYSTORE = new File("stubs/server/localhost.p12");
    public static final String KEYSTORE_PASSWORD = "standin";
    private static final String START_PATH = "/appUser/ws/queue/start";
    private static final String CHANGE_PATH = "/appUser/ws/queue/change";

    private final MockWebServer server = new MockWebServer();
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> loggedOut = new HashSet<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<String> pushRequests = new ArrayList<>();
    private final List<RecordedRequest> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<WebSocket, String[]> sockets = Collections.synchronizedMap(new LinkedHashMap<>());

    private MobileServer(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts on the given port of 127.0.0.1 (0 for any free one) with the given data file.
     */
    public static MobileServer start(int port, File dataFile) throws Exception {
        MobileServer standIn = new MobileServer(JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        standIn.server.useHttps(tls.getSocketFactory(), false);
        standIn.server.setDispatcher(standIn);
        standIn.server.start(InetAddress.getByName("127.0.0.1"), port);
        return standIn;
    }

    public static void main(String[] args) throws Exception {
        MobileServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? new File(args[1]) : DEFAULT_DATA);
        System.out.println(standIn.url());
        Thread.currentThread().join();
    }

    /** The address the app's host field takes, e.g. https://127.0.0.1 */
    public String host() {
        return "https://127.0.0.1";
    }

    public int port() {
        return server.getPort();
    }

    public String url() {
        return host() + ":" + port();
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** Requests received for the path under /appUser/, oldest first, e.g. "ctp/add". */
    public List<RecordedRequest> requests(String path) {
        List<RecordedRequest> matching = new ArrayList<>();
        synchronized (received) {
            for (RecordedRequest request : received) {
                if (path(request).equals(path))
                    matching.add(request);
            }
        }
        return matching;
    }

    /** The push tokens of the test pushes asked with push/push_request. */
    public synchronized List<String> pushRequests() {
        return new ArrayList<>(pushRequests);
    }

    /** The server's state, as loaded from the data file and changed since. */
    public synchronized JsonObject data() {
        return data;
    }

    public synchronized JsonObject ctp(String serial) {
        for (JsonElement ctp : data.getAsJsonArray("ctps")) {
            if (ctp.getAsJsonObject().get("serial_number").getAsString().equals(serial))
                return ctp.getAsJsonObject();
        }
        return null;
    }

    /** The value of a form field of a received request, or null. */
    public static String field(RecordedRequest request, String name) {
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && decode(kv[0]).equals(name))
                return decode(kv[1]);
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String path(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        return path.startsWith("/appUser/") ? path.substring("/appUser/".length()) : path.substring(1);
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setBody(body instanceof String ? (String) body : new Gson().toJson(body));
    }

    private static MockResponse error(String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return json(401, body);
    }

    private static MockResponse ok() {
        return json(200, "{\"success\":true}");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        received.add(request);
        String path = path(request);
        synchronized (this) {
            switch (path) {
                case "KodakPrivacyNotice.html":
                    return new MockResponse().setHeader("Content-Type", "text/html")
                            .setBody("<html><body><h1>Terms of use</h1><p>The stand-in server keeps no personal data.</p></body></html>");
                case "auth/aadsignin":
                    return aadSignIn();
                case "auth/signin":
                    return signIn(field(request, "email"), field(request, "password"));
                case "auth/aaddecodtoken":
                    JsonObject claims = claims(request.getHeader("token"));
                    return claims == null ? error("invalid_credentials") : json(200, claims);
            }
            String user = user(request.getHeader("token"));
            if (user == null)
                return error("invalid_credentials");
            if (path.startsWith("ctp/") && !path.equals("ctp/list") && !path.equals("ctp/statuslist")
                    && !path.equals("ctp/capabilitieslist") || path.startsWith("queue/") || path.equals("me/settings/ctp")
                    || path.equals("ws/init")) {
                String serial = path.equals("ws/init") ? request.getRequestUrl().queryParameter("serial_number")
                        : field(request, "serial_number");
                JsonObject ctp = ctp(serial);
                if (ctp == null)
                    return error("ctp_not_found");
                return ctpCall(path, ctp, request);
            }
            switch (path) {
                case "auth/logout":
                    tokens.remove(request.getHeader("token"));
                    loggedOut.add(request.getHeader("token"));
                    return ok();
                case "ctp/list":
                    JsonArray list = new JsonArray();
                    for (JsonElement ctp : data.getAsJsonArray("ctps")) {
                        JsonObject entry = new JsonObject();
                        for (String key : new String[]{"serial_number", "ctp_nickname", "model", "connected"})
                            entry.add(key, ctp.getAsJsonObject().get(key));
                        list.add(entry);
                    }
                    return json(200, list);
                case "ctp/statuslist":
                    return json(200, ofConnected("status"));
                case "ctp/capabilitieslist":
                    return json(200, ofConnected("capabilities"));
                case "settings":
                    return json(200, data.get("settings"));
                case "me/push_register_token":
                    pushTokens.put(user, field(request, "push_token"));
                    return ok();
                case "me/push_unregister_token":
                    pushTokens.remove(user);
                    return ok();
                case "push/push_request":
                    if (!pushTokens.containsKey(user))
                        return json(400, "{\"error\":\"push_token_not_registered\"}");
                    pushRequests.add(pushTokens.get(user));
                    return ok();
                case "push/get":
                    JsonElement push = data.getAsJsonObject("pushes").get(field(request, "local_push_id"));
                    return push == null ? json(404, "{\"error\":\"push_not_found\"}") : json(200, push);
                case "box3ApiPOST":
                    return new MockResponse().setHeader("Content-Type", "text/html").setBody(statistics());
                default:
                    return json(404, "{\"error\":\"not_found\"}");
            }
        }
    }

    private MockResponse aadSignIn() {
        JsonObject aad = data.getAsJsonObject("aad_sign_in");
        if (!aad.get("enabled").getAsBoolean())
            return json(404, "{\"error\":\"not_found\"}");
        JsonObject members = new JsonObject();
        members.addProperty("AADSignIn", true);
        members.add("AADProduction", aad.get("production"));
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", members);
        return json(200, body);
    }

    private MockResponse signIn(String email, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.has("password") && user.get("email").getAsString().equals(email)
                    && user.get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, email);
                return json(200, "{\"auth_token_secret\":\"" + token + "\"}");
            }
        }
        return error("invalid_credentials");
    }

    /** The claims of a sign-in JWT (header.payload.signature, base64url), or null. */
    private static JsonObject claims(String jwt) {
        try {
            String[] parts = jwt.split("\\.");
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject claims = new JsonObject();
            for (String key : new String[]{"oid", "unique_name", "email"})
                claims.add(key, payload.get(key));
            return claims;
        } catch (Exception e) {
            return null;
        }
    }

    /** The e-mail of the user a token belongs to, or null: a handed-out token or an AAD user's JWT. */
    private String user(String token) {
        if (token == null || loggedOut.contains(token))
            return null;
        if (tokens.containsKey(token))
            return tokens.get(token);
        JsonObject claims = claims(token);
        if (claims == null || claims.get("email") == null)
            return null;
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("aad").getAsBoolean() && user.get("email").getAsString().equals(claims.get("email").getAsString()))
                return user.get("email").getAsString();
        }
        return null;
    }

    private JsonArray ofConnected(String key) {
        JsonArray result = new JsonArray();
        for (JsonElement ctp : data.getAsJsonArray("ctps")) {
            if (ctp.getAsJsonObject().get("connected").getAsInt() == 1)
                result.add(ctp.getAsJsonObject().get(key));
        }
        return result;
    }

    private MockResponse ctpCall(String path, JsonObject ctp, RecordedRequest request) {
        JsonObject status = ctp.getAsJsonObject("status");
        JsonObject queues = ctp.getAsJsonObject("queues");
        switch (path) {
            case "ctp/add":
                ctp.addProperty("connected", 1);
                return json(200, ctp.get("capabilities"));
            case "ctp/remove":
                ctp.addProperty("connected", 0);
                return ok();
            case "ctp/status":
                return json(200, status);
            case "ctp/capabilities":
                return json(200, ctp.get("capabilities"));
            case "ctp/messages":
                return json(200, ctp.get("messages"));
            case "me/settings/ctp":
            case "ctp/mute":
                JsonObject setting = setting(ctp.get("serial_number").getAsString());
                if (field(request, "nickname") != null)
                    setting.addProperty("nickname", field(request, "nickname"));
                setting.addProperty("mute", "true".equals(field(request, "mute")) ? 1 : 0);
                return ok();
            case "ctp/lock_queue":
                // lock carries the state the app shows (1 or true: locked); the queue takes the other one
                String shown = field(request, "lock");
                status.addProperty("lock_unlock_queue_status", "1".equals(shown) || "true".equals(shown) ? "Unlocked" : "Locked");
                sendQueues(ctp);
                return ok();
            case "ctp/resubmit":
                return resubmit(ctp, field(request, "job_id"));
            case "queue/history":
                return json(200, queues.get("completed"));
            case "queue/all":
                return json(200, queues);
            case "ws/init":
                return new MockResponse().withWebSocketUpgrade(new QueueSocket(ctp,
                        request.getRequestUrl().queryParameter("queue_type")));
            default:
                return json(404, "{\"error\":\"not_found\"}");
        }
    }

    private JsonObject setting(String serial) {
        JsonArray settings = data.getAsJsonObject("settings").getAsJsonArray("ctps");
        for (JsonElement setting : settings) {
            if (setting.getAsJsonObject().get("serial_number").getAsString().equals(serial))
                return setting.getAsJsonObject();
        }
        JsonObject setting = new JsonObject();
        setting.addProperty("serial_number", serial);
        settings.add(setting);
        return setting;
    }

    /** A completed, failed or held job goes back to the waiting queue. */
    private MockResponse resubmit(JsonObject ctp, String jobId) {
        JsonObject queues = ctp.getAsJsonObject("queues");
        for (String from : new String[]{"completed", "hold"}) {
            JsonArray jobs = queues.getAsJsonArray(from);
            for (int i = 0; i < jobs.size(); i++) {
                JsonObject job = jobs.get(i).getAsJsonObject();
                if (job.get("job_id").getAsString().equals(jobId)) {
                    jobs.remove(i);
                    job.addProperty("exposure_status", "Waiting");
                    job.addProperty("percent_completed", 0);
                    job.addProperty("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    job.remove("end_time");
                    queues.getAsJsonArray("waiting").add(job);
                    countJobs(ctp);
                    sendQueues(ctp);
                    return ok();
                }
            }
        }
        return json(400, "{\"error\":\"job_not_found\"}");
    }

    private static void countJobs(JsonObject ctp) {
        JsonObject status = ctp.getAsJsonObject("status");
        JsonObject queues = ctp.getAsJsonObject("queues");
        status.addProperty("job_running_queue_count", queues.getAsJsonArray("running").size());
        status.addProperty("job_waiting_queue_count", queues.getAsJsonArray("waiting").size());
        status.addProperty("job_hold_queue_count", queues.getAsJsonArray("hold").size());
        int passed = 0;
        for (JsonElement job : queues.getAsJsonArray("completed"))
            passed += job.getAsJsonObject().get("exposure_status").getAsString().equals("Completed") ? 1 : 0;
        status.addProperty("job_succeeded_queue_count", passed);
        status.addProperty("job_failed_queue_count", queues.getAsJsonArray("completed").size() - passed);
    }

    /** Sends each open socket on the CTP the list of the queue it shows. */
    private void sendQueues(JsonObject ctp) {
        synchronized (sockets) {
            for (Map.Entry<WebSocket, String[]> socket : sockets.entrySet()) {
                if (socket.getValue()[0].equals(ctp.get("serial_number").getAsString()))
                    socket.getKey().send(queue(ctp, socket.getValue()[1]).toString());
            }
        }
    }

    private static JsonArray queue(JsonObject ctp, String queueType) {
        return ctp.getAsJsonObject("queues").getAsJsonArray(queueType.toLowerCase());
    }

    /** statistics page: jobs per CTP and state */
    private String statistics() {
        StringBuilder html = new StringBuilder("<html><body><h1>Statistics</h1><table><tr><th>CTP</th>"
                + "<th>Running</th><th>Waiting</th><th>Hold</th><th>Passed</th><th>Failed</th></tr>");
        for (JsonElement element : ofConnected("serial_number")) {
            JsonObject ctp = ctp(element.getAsString());
            countJobs(ctp);
            JsonObject status = ctp.getAsJsonObject("status");
            html.append("<tr><td>").append(element.getAsString()).append("</td>");
            for (String count : new String[]{"running", "waiting", "hold", "succeeded", "failed"})
                html.append("<td>").append(status.get("job_" + count + "_queue_count").getAsInt()).append("</td>");
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    /** ws/init: the START message and the queue's jobs, again on CHANGE; a close is answered alike. */
    private class QueueSocket extends WebSocketListener {
        private final JsonObject ctp;
        private final String firstQueueType;

        QueueSocket(JsonObject ctp, String queueType) {
            this.ctp = ctp;
            this.firstQueueType = queueType;
        }

        private void show(WebSocket webSocket, String queueType) {
            synchronized (MobileServer.this) {
                sockets.put(webSocket, new String[]{ctp.get("serial_number").getAsString(), queueType});
                JsonObject args = new JsonObject();
                args.addProperty("queue_type", queueType);
                JsonObject start = new JsonObject();
                start.addProperty("path", START_PATH);
                start.add("args", args);
                webSocket.send(start.toString());
                webSocket.send(queue(ctp, queueType).toString());
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            show(webSocket, firstQueueType);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            if (CHANGE_PATH.equals(message.get("path").getAsString()))
                show(webSocket, message.getAsJsonObject("args").get("queue_type").getAsString());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }
}
