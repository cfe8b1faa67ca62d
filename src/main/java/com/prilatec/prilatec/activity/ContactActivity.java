/*
 * Shows the contact screen under a toolbar with an up arrow, and keeps the bottom navigation on
 * the Contact tab. Tapping another tab starts that screen on top of this one, so this screen stays
 * in the back stack. The Profile tab checks login first and then pending activation to choose
 * between the profile, activation and login screens.
 */
package com.prilatec.prilatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The Contact tab: the company's contact details, which the layout takes from the strings.
 */
public class ContactActivity extends BaseActivity {

    /**
     * Returning true lets the bottom bar show the tapped item as selected. An id outside the four
     * cases returns false, which leaves the selection as it was.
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
                    return true;
                case R.id.navigation_profile:
                    // Login is checked before activation, so a logged-in user always reaches the
                    // profile; when neither check holds, the login screen opens.
                    if (isLoggedIn()) {
                        startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
                    } else {
                        if (inActivation()) {
                            startActivity(new Intent(getApplicationContext(), ActivationActivity.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        Toolbar toolbar = findViewById(R.id.toolbarContact);
        setSupportActionBar(toolbar);
        // Only the up arrow is added to the action bar. The screen's name is written into the
        // toolbar's own text view below, not set as the action bar title.
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.screen_contact);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // The listener is attached before the selection below, so that selection passes through
        // it.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The contact case starts nothing, so selecting it only marks this tab.
        navigation.setSelectedItemId(R.id.navigation_contact);
    }

    @Override
    public void onBackPressed() {
        // As on the other tabs, back finishes this screen and then opens the home screen.
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }
}
