/*
 * Serializes objects to JSON with one shared Gson and stores them as strings in a
 * SharedPreferences file, then reads them back by class or by generic Type. Writes go through a
 * single editor made at construction, so putObject, removeObject and removeAll change nothing on
 * storage until commit. Reads go straight to the preferences and do not see edits that are not yet
 * committed.
 */
package com.framework.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Objects kept as Gson JSON in a named SharedPreferences file. Changes are written by commit.
 */
public class ComplexPreferences {

    /**
     * Shared by every instance.
     */
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        // Held for the object's whole life, so edits from several calls pile up in it until
        // commit.
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        editor.putString(key, GSON.toJson(object));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> classOfT) {
        String json = preferences.getString(key, null);
        // A stored string that is not valid JSON for classOfT makes Gson throw rather than return
        // null.
        return json == null ? null : GSON.fromJson(json, classOfT);
    }

    public Object getObject(String key, Type typeOfT) {
        String json = preferences.getString(key, null);
        // Same as the Class overload, but the Type lets callers read generic values such as lists;
        // the caller must cast the result.
        return json == null ? null : GSON.fromJson(json, typeOfT);
    }

    public void removeObject(String key) {
        editor.remove(key);
    }

    public void removeAll() {
        editor.clear();
    }

    public void commit() {
        editor.commit();
    }
}
