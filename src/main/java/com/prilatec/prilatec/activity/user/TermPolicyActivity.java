/*
 * Shows the terms and policy text as HTML in the user's current language. The stored "policy"
 * setting must be a JSON object keyed by language code. The entry for getCurLocale()'s language is
 * rendered into an HtmlTextView. If the setting is not valid JSON, or has no entry for that
 * language, the stack trace is printed and the view stays empty.
 */
package com.prilatec.prilatec.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.model.SettingModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class TermPolicyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_policy);

        Toolbar toolbar = findViewById(R.id.toolbarTermPolicy);
        setSupportActionBar(toolbar);
        // The toolbar shows an up arrow in place of the logo.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.term_condition);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Highlights the profile tab. The listener's profile case starts nothing, so no navigation
        // happens.
        navView.setSelectedItemId(R.id.navigation_profile);

        // The setting is parsed as JSON. For example, with a value of
        // {"en":"<p>Terms</p>","id":"<p>Syarat</p>"} and a current language of "en",
        // "<p>Terms</p>" is rendered.
        String policy = new SettingModel(this).getValue("policy");
        try {
            JSONObject jsonObject = new JSONObject(policy);
            HtmlTextView htmlTextView = findViewById(R.id.textViewTermPolicy);
            // getString throws JSONException when the language key is absent. That exception is
            // caught below, so an unsupported language shows nothing rather than falling back to
            // another entry.
            htmlTextView.setHtml(jsonObject.getString(getCurLocale().getLanguage()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Home, dashboard and contact open their screens. Profile starts nothing because this screen
     * belongs to that section. Unknown ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    return true;
                case R.id.navigation_dashboard:
                    startActivity(new Intent(getApplicationContext(), TicketBookingActivity.class));
                    return true;
                case R.id.navigation_contact:
                    startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                    return true;
                case R.id.navigation_profile:
                    return true;
            }
            return false;
        }
    };
}
