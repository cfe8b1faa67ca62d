/*
 * Keeps the chosen language in its own shared preferences, applies it to the base context on
 * attach, and recreates the activity when it changes. Unlike the library, whose setLanguage also
 * takes a Locale, only a language string is accepted here.
 */
package com.akexorcist.localizationactivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Stand-in for the LocalizationActivity library (com.akexorcist:localization), which the Maven
 * registry here does not serve. Keeps the API the app uses: an AppCompatActivity with
 * setLanguage(String). The chosen language is kept in SharedPreferences, applied to the base
 * context on attach, and a change recreates the activity.
 */
public abstract class LocalizationActivity extends AppCompatActivity {
    private static final String PREFS = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    private Locale createdWith;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(wrap(base, storedLanguage(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdWith = getCurrentLanguage();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (createdWith != null && !createdWith.equals(getCurrentLanguage())) {
            recreate();
        }
    }

    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        boolean same = locale.getLanguage().equals(getCurrentLanguage().getLanguage());
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        createdWith = getCurrentLanguage();
        if (!same) {
            recreate();
        }
    }

    public Locale getCurrentLanguage() {
        String language = storedLanguage(this);
        return language == null ? Locale.getDefault() : new Locale(language);
    }

    private static String storedLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, MODE_PRIVATE);
        return prefs.getString(KEY_LANGUAGE, null);
    }

    private static Context wrap(Context base, String language) {
        if (language == null) {
            return base;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
