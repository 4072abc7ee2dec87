/*
 * Holds app-wide static state and helpers: the application instance, the activity most recently
 * registered as current, and the time of the last toast shown. The app name, version info,
 * drawable setting and toasts all read the current activity, so setCurrentActivity must run before
 * them. The getJson helpers read typed values out of a map parsed from JSON. They fall back to a
 * default when the map is null or the key is absent, and leave the conversion of non-string values
 * to the helper classes.
 */
package com.framework.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.Toast;

import com.framework.dg.helpers.BooleanHelper;
import com.framework.dg.helpers.DoubleHelper;
import com.framework.dg.helpers.IntHelper;
import com.framework.dg.helpers.LongHelper;
import com.vallenor.ctpcontrolmobile.R;
import com.vallenor.ctpcontrolmobile.models.DeviceStatusEntity;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;

public class BaseApp extends Application {

    public static final String LOG_TAG = ">>>";

    /**
     * Assigned in onCreate when the platform creates the application; getInstance constructs one
     * only if it is called before that.
     */
    private static BaseApp instance;
    /**
     * Set by setCurrentActivity and returned by getContext; it stays the last registered activity
     * until it is replaced.
     */
    private static BaseActivity curAct;
    private static LayoutInflater inflater;
    /**
     * Wall-clock milliseconds of the last toast actually shown; 0 means none yet, which toast
     * treats as long enough ago.
     */
    private static long lastToastTime;

    /**
     * Return application instence and init it if not
     * @return Application instence
     */
    public static BaseApp getInstance() {

        if (instance == null)
            instance = new BaseApp();

        return instance;
    }

    public static Resources getRes(Context ctx){
        return ctx.getResources();
    }
    public static LayoutInflater getInflater(Context ctx) {
        if (inflater == null){
            // The static field is never assigned here, so each call fetches the inflater from the
            // given context's system service.
            return (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    public static BaseActivity getContext(){
        return curAct;
    }
    public static String getAppName(){
        // labelRes is the string resource of the application label; getAppName needs a current
        // activity to resolve it.
        int stringId = getContext().getApplicationInfo().labelRes;
        return getContext().getString(stringId);
    }

    public static void setCurrentActivity(BaseActivity activity) {

        curAct = activity;
    }

    public static String getVersionName() {

        // Stays empty when the package lookup throws, for example when no current activity is set
        // yet.
        String versionName = "";
        try {
            PackageInfo packageInfo = BaseApp.getContext().getPackageManager()
                    .getPackageInfo(BaseApp.getContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode() {

        // Stays 0 when the package lookup throws.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = BaseApp.getContext().getPackageManager()
                    .getPackageInfo(BaseApp.getContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @SuppressWarnings("deprecation")
    public static void setImageButtonDrawable(ImageButton btn, int resId){

        // setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
        // setBackgroundDrawable, which the annotation covers.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            btn.setBackgroundDrawable(getContext().getResources().getDrawable(resId));
        }
        else{
            btn.setBackground(getContext().getResources().getDrawable(resId));
        }
    }


    public static void toast(BaseActivity context, final String message){
        // Elapsed time is measured when toast is called, not when the runnable runs. With no toast
        // shown yet, 3001 gets past the 3000 ms gate. A call 2 s after the last shown toast is
        // dropped, and a dropped toast does not restart the clock.
        final long msSinceLastToast = lastToastTime == 0 ? 3001 : System.currentTimeMillis() - lastToastTime;
        // A null activity drops the message without any output.
        if (context != null)
            context.runOnUiThread(new Runnable() {  // must run on UI thread
                public void run(){
                    // Shown only while the app is visible to the user, and built on the current
                    // activity rather than on the one passed in.
                    if (msSinceLastToast > 3 * 1000 && BaseActivity.isActivityVisibleToUser()) {
                        Toast.makeText(BaseApp.getContext(), message, Toast.LENGTH_LONG).show();
                        lastToastTime = System.currentTimeMillis();
                    }
                }
            });
    }

    /**
     * Logs the map as JSON under LOG_TAG; a NullPointerException is swallowed silently, while any
     * other failure has its stack trace printed.
     */
    public static void dumpMe(Map map){
        JSONObject jsonObj;
        try
        {
            jsonObj = new JSONObject(map);
            Log.i(LOG_TAG, jsonObj.toString());
        }
        catch (NullPointerException e) {}
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns def when the map is null, the key is absent, or the value is not a String; in that
     * last case the ClassCastException is printed. A key mapped to null returns null, not def.
     */
    public static String getJsonString(Map<String, Object> map, String key, String def)
    {
        try {
            if (map != null)
                return map.containsKey(key) ? (String)map.get(key) : def;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
    public static String getJsonStringLowCase(Map<String, Object> map, String key, String def)
    {
        String res = BaseApp.getJsonString(map, key, def);
        // Lower-cases using the default locale; a null result, including a null def, stays null.
        res = res!=null?res.toLowerCase():res;
        return res;
    }

    public static Long getJsonLong(Map<String, Object> map, String key, Long def)
    {
        // Unlike getJsonInteger, a key that is present with a null value is passed to LongHelper
        // instead of falling back to def.
        if (map != null)
            return map.containsKey(key) ? LongHelper.withObject(map.get(key)) : def;
        else
            return def;
    }

    public static Integer getJsonInteger(Map<String, Object> map, String key, Integer def)
    {
        // A present key whose value is null yields def.
        if (map != null)
            return map.containsKey(key) && map.get(key)!=null? IntHelper.withObject(map.get(key)) : def;
        else
            return def;
    }

    /**
     * Maps the codes 0, 1 and 2 to OK, WARN and FAIL. A null map, a missing key, a null value or
     * any other code (for example 3) all end at NOT_SUPPORTED.
     */
    public static DeviceStatusEntity.StatusType getJsonStatus(Map<String, Object> map, String key)
    {
        if (map != null)
            if(map.containsKey(key) && map.get(key)!=null){
                int status = IntHelper.withObject(map.get(key));
                switch (status){
                    case 0:
                        return DeviceStatusEntity.StatusType.OK;
                    case 1:
                        return DeviceStatusEntity.StatusType.WARN;
                    case 2:
                        return DeviceStatusEntity.StatusType.FAIL;
                }
            }else{
                return DeviceStatusEntity.StatusType.NOT_SUPPORTED;
            }
        return DeviceStatusEntity.StatusType.NOT_SUPPORTED;
    }

    public static Double getJsonDouble(Map<String, Object> map, String key, Double def)
    {
        // As in getJsonLong, a present null value goes to the helper.
        if (map != null)
            return map.containsKey(key) ? DoubleHelper.withObject(map.get(key)) : def;
        else
            return def;
    }

    public static Boolean getJsonBoolean(Map<String, Object> map, String key, Boolean def)
    {
        if (map != null)
            return map.containsKey(key) ? BooleanHelper.withObject(map.get(key)) : def;
        else
            return def;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Records the platform-created instance so that getInstance returns it instead of building
        // a new one.
        instance = this;
    }
    /**
     * Find drawable by name, null if not found
     * @param name drawable name
     * @param ctx  context
     * @return drawable if found, null if not
     */
    public static Drawable getDrawableByName(String name, Context ctx) {
        Drawable res;
        try {
            // Looks the name up reflectively among the R.drawable fields; an unknown name throws
            // NoSuchFieldException, which is printed and yields null.
            Field field = R.drawable.class.getField(name);
            if (field != null) {
                // The field is static, so getInt reads the resource id regardless of the argument
                // passed.
                res = ctx.getResources().getDrawable(field.getInt(R.drawable.class));
                return res;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
