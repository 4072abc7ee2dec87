package com.framework.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.framework.base.BaseApp;
import com.vallenor.ctpcontrolmobile.models.PreferencesEntity;
import com.vallenor.ctpcontrolmobile.modelsNew.LanguageEnum;

import java.util.Locale;

/**
 * Applies a language code to the default locale and to the resources of the given context and of
 * the application.
 */
public class LanguageHelper {

    public static void change(Context context, String langCode) {
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        update(context.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Uses the application, so it works before any activity exists.
     */
    public static void changeToSavedLocal() {
        changeToSavedLocal(BaseApp.getInstance());
    }

    public static void changeToSavedLocal(Context context) {
        change(context, getAppLanguage(context).getLangCode());
    }

    public static LanguageEnum getAppLanguage(Context context) {
        return PreferencesEntity.load(context).getAppLanguage();
    }
}
