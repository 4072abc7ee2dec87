// Stand-in for the Pushy push service's SDK (me.pushy.sdk), which needs Pushy's servers: register
// hands out a random device token and remembers it in the app's preferences; listen,
// setEnterpriseConfig and setHeartbeatInterval keep their values. Pushes are delivered by
// broadcasting the push intent to the app's receiver, as the service would.
package me.pushy.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Pushy {

    private static final String PREFS = "pushy_stand_in";

    public static class DeviceCredentials {
        public String token;

        DeviceCredentials(String token) {
            this.token = token;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setEnterpriseConfig(String apiEndpoint, String mqttEndpoint, Context context) {
        prefs(context).edit().putString("api_endpoint", apiEndpoint).putString("mqtt_endpoint", mqttEndpoint).commit();
    }

    public static void setHeartbeatInterval(int seconds, Context context) {
        prefs(context).edit().putInt("heartbeat_interval", seconds).commit();
    }

    public static void listen(Context context) {
        prefs(context).edit().putBoolean("listening", true).commit();
    }

    public static boolean isRegistered(Context context) {
        return prefs(context).contains("token");
    }

    public static String register(Context context) {
        byte[] bytes = new byte[11];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        prefs(context).edit().putString("token", token.toString()).commit();
        return token.toString();
    }

    public static DeviceCredentials getDeviceCredentials(Context context) {
        return new DeviceCredentials(prefs(context).getString("token", null));
    }
}
