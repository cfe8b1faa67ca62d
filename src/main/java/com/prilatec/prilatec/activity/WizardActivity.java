package com.prilatec.prilatec.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.model.SettingModel;

/**
 * First-run screen named by the splash's unused PrefetchData: it has no pages. It marks the first
 * run as done (setting open_first) and goes straight on to the home screen.
 */
public class WizardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SettingModel(this).setValue("open_first", "0");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
