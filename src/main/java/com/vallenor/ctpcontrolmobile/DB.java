/*
 * Static helpers over Android SharedPreferences. String and boolean values all go into one private
 * preferences file, while whole objects go through ComplexPreferences in a separate file named by
 * the caller's key. The read helpers catch every exception and return an empty string or false,
 * and the write helpers print any error and continue.
 */
package com.vallenor.ctpcontrolmobile;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.helpers.ComplexPreferences;

import java.lang.reflect.Type;

public class DB {

    public static void setPrefValue(Context appContext, String name, String val) {
        try {
            SharedPreferences pref = appContext.getSharedPreferences(">>>", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(name, val);
            // commit writes synchronously, so the value is stored before the method returns.
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" both for a missing key and after a failure, so callers cannot tell these cases
     * apart.
     */
    public static String getPrefValue(Context appContext, String name) {
        String value = "";
        try {
            SharedPreferences pref = appContext.getSharedPreferences(">>>", Context.MODE_PRIVATE);
            value = pref.getString(name, "");
        } catch (Exception e) {

        }


        return value;
    }

    public static void setPrefBooleanValue(Context appContext, String name, Boolean val) {
        try {
            SharedPreferences pref = appContext.getSharedPreferences(">>>", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean(name, val);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key and a read failure both give false.
     */
    public static Boolean getPrefBooleanValue(Context appContext, String name) {
        Boolean value = false;
        try {
            SharedPreferences pref = appContext.getSharedPreferences(">>>", Context.MODE_PRIVATE);
            value = pref.getBoolean(name, false);
        } catch (Exception e) {

        }

        return value;
    }

    public static void removePrefValue(Context appContext, String name) {
        try {
            SharedPreferences pref = appContext.getSharedPreferences(">>>", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.remove(name);
            ed.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context context, String key, String objName, Class classOfT) {
        final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, key, Context.MODE_PRIVATE);
        return complexPreferences.getObject(objName, classOfT);
    }

    /**
     * Takes a Type instead of a Class, so generic types such as lists can be read back.
     */
    public static Object getObject(Context context, String key, String objName, Type typeOfT) {
        final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, key, Context.MODE_PRIVATE);
        return complexPreferences.getObject(objName, typeOfT);
    }

    /**
     * Each call opens the file named by key, stores obj under objName and commits at once.
     */
    public static void saveObject(Context context, String key, String objName, Object obj) {
        final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, key, Context.MODE_PRIVATE);
        complexPreferences.putObject(objName, obj);
        complexPreferences.commit();
    }

    public static void removeObject(Context context, String key, String objName) {
        final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, key, Context.MODE_PRIVATE);
        complexPreferences.removeObject(objName);
        complexPreferences.commit();
    }
}
