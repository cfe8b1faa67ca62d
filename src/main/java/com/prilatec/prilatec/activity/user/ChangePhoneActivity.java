/*
 * Shows the stored mobile number and email and offers to start a phone-number change, confirmed by
 * SMS, by email, or both, depending on the flags in Configuration. Each enabled button opens
 * RequestResetPhone with the current mobile and email, the chosen channel as "type", and
 * "otp_old_phone" as the first step.
 */
package com.prilatec.prilatec.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.helper.SessionManager;

import java.util.HashMap;

public class ChangePhoneActivity extends BaseActivity {

    private SessionManager session;
    private HashMap<String, String> user;

    /**
     * Both views are filled from the session's user details in onCreate.
     */
    TextView textEmail;
    TextView textPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);

        session = new SessionManager(this);
        user = session.getUserDetails();

        Toolbar toolbar = findViewById(R.id.toolbarUserAccount);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.change_phone_text);

        textPhone = findViewById(R.id.textPhone);
        textEmail = findViewById(R.id.textEmail);

        textPhone.setText(user.get("mobile"));
        textEmail.setText(user.get("email"));

        // Both buttons start hidden, and each is shown only when its configuration flag is set. If
        // neither flag is set, the screen offers no action.
        findViewById(R.id.sendMessageButton).setVisibility(View.GONE);
        findViewById(R.id.sendEmailButton).setVisibility(View.GONE);

        if(Configuration.confirm_by_mobile){
            findViewById(R.id.sendMessageButton).setVisibility(View.VISIBLE);
            findViewById(R.id.sendMessageButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ChangePhoneActivity.this, RequestResetPhone.class);
                    i.putExtra("mobile", user.get("mobile"));
                    i.putExtra("email", user.get("email"));
                    i.putExtra("type", "phone");
                    // Both buttons start at the same step and differ only in "type": "phone" here
                    // and "email" below.
                    i.putExtra("step", "otp_old_phone");
                    startActivity(i);
                }
            });
        }

        if(Configuration.confirm_by_email){
            findViewById(R.id.sendEmailButton).setVisibility(View.VISIBLE);
            findViewById(R.id.sendEmailButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ChangePhoneActivity.this, RequestResetPhone.class);
                    i.putExtra("mobile", user.get("mobile"));
                    i.putExtra("email", user.get("email"));
                    i.putExtra("type", "email");
                    // The email route passes the same mobile, email and step values as the SMS
                    // route.
                    i.putExtra("step", "otp_old_phone");
                    startActivity(i);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, returning to whichever screen opened it.
        finish();
    }

}
