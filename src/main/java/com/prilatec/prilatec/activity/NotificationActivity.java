/*
 * Shows the locally stored notifications as a list and opens each one in a matching screen.
 * onCreate clears the app's notifications from the system tray, loads every stored notification
 * through NotificationModel, and then either binds the rows to a NotificationListAdapter or swaps
 * the list for an empty-state view. A tap marks the row read, refreshes the launcher badge, and
 * routes by the notification's type to a slide screen, the store listing, or a promo screen.
 * onResume reloads from the model, and a bottom navigation bar moves to the app's other sections.
 */
package com.prilatec.prilatec.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.NotificationListAdapter;
import com.prilatec.prilatec.model.NotificationModel;
import com.prilatec.prilatec.object.Notification;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.object.Slideshow;
import com.prilatec.prilatec.util.NotificationUtils;
import com.prilatec.prilatec.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity {
    /**
     * Created in onCreate and used again in onResume and in the click handler, so it must be set
     * before either of them runs.
     */
    private NotificationModel notificationModel;
    /**
     * Stays null when the first load was empty; onResume relies on that null to choose between
     * rebuilding the screen and refreshing the rows.
     */
    private NotificationListAdapter notificationListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.toolbarNotification);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.notification);

        // Opening the list removes the app's notifications from the system tray through
        // NotificationUtils.
        NotificationUtils.clearNotifications(getApplicationContext());

        BottomNavigationView navigation =  findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        notificationModel = new NotificationModel(this);
        // Kept final because the click listener below reads rows by position from this same list
        // object.
        final ArrayList<Notification> notifications = notificationModel.getAllNotifications();

        // With zero rows, no adapter or click listener is made, and the else branch shows the
        // empty-state view instead.
        if (notifications.size() > 0) {
            notificationListAdapter = new NotificationListAdapter(this, notifications, getCurLocale());
            ListView listView = findViewById(R.id.notificationList);
            listView.setAdapter(notificationListAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Marks the tapped row read in storage first, then recounts the launcher badge
                    // so the badge reflects the change before the next screen opens.
                    notificationModel.setNotificationRead(notifications.get(i).getNotificationID());
                    Utils.setLauncherBadge(getApplicationContext());

                    Gson gson = new Gson();

                    // The "page" and "slideshow" types both open the slide screen. The
                    // notification's content fills the Slideshow description slots, and the two
                    // splash slots are passed as empty strings.
                    if (notifications.get(i).getType().equals("page") || notifications.get(i).getType().equals("slideshow")) { //slide
                        Slideshow slide = new Slideshow(notifications.get(i).getImage(), "slideshow", notifications.get(i).getEnTitle(), notifications.get(i).getInTitle(), notifications.get(i).getEnContent(), notifications.get(i).getInContent(), "", "");

                        Intent intent = new Intent(NotificationActivity.this, SlideInfoActivity.class);
                        // The slide is passed as a Gson JSON string under the "slide" extra, so
                        // SlideInfoActivity must decode the same Slideshow shape.
                        intent.putExtra("slide", gson.toJson(slide));
                        startActivity(intent);

                    } else if (notifications.get(i).getType().equals("update")) {
                        // The market: scheme opens this app's own store page by its package name.
                        // If no app handles it, startActivity throws ActivityNotFoundException and
                        // the same page is opened over https.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // These flags open the store page as a new document in its own task, and
                        // NO_HISTORY keeps it out of history once it is left. The https fallback
                        // below is started without them.
                        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                    } else { //promo
                        // Any other type, unknown ones included, is shown as a promo. The type
                        // fills the first slot, where prefetch puts the promo name; the
                        // descriptions fill the summary slots; and the content fills the
                        // description slots.
                        Promo promo = new Promo(notifications.get(i).getType(), notifications.get(i).getImage(), notifications.get(i).getEnTitle(), notifications.get(i).getInTitle(), notifications.get(i).getEnDescription(), notifications.get(i).getInDescription(), notifications.get(i).getEnContent(), notifications.get(i).getInContent());
                        Intent intent = new Intent(NotificationActivity.this, PromoInfoActivity.class);
                        intent.putExtra("promo", gson.toJson(promo));
                        startActivity(intent);
                    }



                }
            });

        } else {
            // notificationListAdapter stays null here, which onResume checks.
            findViewById(R.id.notificationList).setVisibility(View.GONE);
            findViewById(R.id.notificationEmpty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including straight after onCreate, so the first showing reads the
        // model twice.
        ArrayList<Notification> notifications = notificationModel.getAllNotifications();

        if (notifications.size() > 0) {
            // The adapter is refreshed only when the reload is non-empty; an empty reload leaves
            // the rows on screen unchanged. A screen opened empty has no adapter yet, so it is
            // built again with the list.
            if (notificationListAdapter == null) recreate();
            else notificationListAdapter.updateDataSetChanged(notifications);
        }
    }

    /**
     * Each known item starts its screen and returns true so the item shows as selected; any other
     * id returns false.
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
                case R.id.navigation_profile: {
                    // Profile needs a logged-in user. Otherwise, a pending activation goes to the
                    // activation screen and everyone else goes to login.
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
            }
            return false;

        }
    };


}
