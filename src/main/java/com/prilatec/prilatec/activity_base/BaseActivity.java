/*
 * Base for the app's screens. `onCreate` reads the stored `cur_lang` setting and applies it with
 * `setLanguage`, then builds the `SessionManager` and initialises the process-wide `ImageLoader`
 * once. The session getters read from that manager, so subclasses may call them only after
 * `super.onCreate` has run.
 */
package com.prilatec.prilatec.activity_base;

import android.os.Bundle;

import com.akexorcist.localizationactivity.LocalizationActivity;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.model.SettingModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;

public abstract class BaseActivity extends LocalizationActivity {
    private SettingModel settingModel;
    private String curLang;
    private SessionManager sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        settingModel = new SettingModel(this);
        curLang = settingModel.getValue("cur_lang");
        super.onCreate(savedInstanceState);

        setLanguage(curLang);

        // session manager
        sessionManager = new SessionManager(this);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // `ImageLoader` is a singleton shared by every activity, so only the first activity
        // created initialises it; later ones skip this.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    /**
     * Every session getter below uses `sessionManager`, which is null until `onCreate` assigns it.
     */
    public boolean isLoggedIn() {
        return sessionManager.isLoggedIn();
    }

    public boolean inActivation() {
        return sessionManager.inActivation();
    }

    public String getSessionEmail() {
        return sessionManager.getUserDetails().get("email");
    }

    public String getSessionMobile() {
        return sessionManager.getUserDetails().get("mobile");
    }

    public String getSessionName() {
        return sessionManager.getUserDetails().get("name");
    }

    public String getSessionTitle() {
        return sessionManager.getUserDetails().get("title");
    }

    public String getCurLang() {
        return curLang;
    }

    /**
     * Builds a language-only `Locale` with no country part, e.g. "en" gives `new Locale("en")`.
     */
    public Locale getCurLocale() {
        return new Locale(getCurLang());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
