/*
 * Turns a stored language tag into a Locale and returns a context whose resources use it.
 * setLanguage saves a tag under LANGUAGE_SELECTED and then wraps the context. applySavedLanguage
 * reads that tag back, with the device language as the default, and wraps. wrapContext also makes
 * the chosen locale the process default, so later fallbacks follow it.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    /**
     * Preference key shared by the save and read paths; if it changes, choices saved under the old
     * key are no longer read.
     */
    private static final String LANGUAGE_SELECTED = "com.obralix.music.mp3.mp3playerproLANGUAGE_SELECTED";

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static Context applySavedLanguage(Context context) {
        return wrapContext(context, getSavedLanguage(context));
    }


    /**
     * Saves before wrapping so that a later applySavedLanguage yields the same locale.
     */
    public static Context setLanguage(Context context, String language) {
        saveLanguage(context, language);
        return wrapContext(context, language);
    }

    public static String getSavedLanguage(Context context) {
        // Falls back to the device language, with "-country" appended when a country is set
        String defaultLanguage = Locale.getDefault().getLanguage()
                + (TextUtils.isEmpty(Locale.getDefault().getCountry()) ? "" : "-" + Locale.getDefault().getCountry());
        return SharedPreference.getString(context, LANGUAGE_SELECTED, defaultLanguage);
    }

    @SuppressLint("ApplySharedPref")
    private static void saveLanguage(Context context, String language) {
        SharedPreference.setString(context, LANGUAGE_SELECTED, language);
    }

    /**
     * language must be non-null. A tag without a dash becomes a language-only Locale. "pt-BR"
     * splits into Locale("pt", "BR"), and "a-b-c" keeps only its first two parts.
     */
    private static ContextWrapper wrapContext(Context context, String language) {
        Locale locale;
        if (language.equals("auto")) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else if (language.equals("zh-rCN") || language.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            String[] array = language.split("-");
            locale = array.length > 1 ? new Locale(array[0], array[1]) : new Locale(array[0]);
        }
        // Changes the JVM-wide default, which getSavedLanguage then uses as its fallback on later
        // calls.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        Context newContext;
        // From API 17 a fresh context carries the config. Before that, the existing resources are
        // updated in place and the original context is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newContext = context.createConfigurationContext(config);
        } else {
            res.updateConfiguration(config, context.getResources().getDisplayMetrics());
            newContext = context;
        }
        return new LocaleContextWrapper(newContext);
    }
}
