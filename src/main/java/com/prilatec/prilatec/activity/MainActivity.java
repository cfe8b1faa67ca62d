/*
 * Builds the home screen in onCreate from three lists: announcements parsed from the launching
 * intent, and slides and promos parsed from JSON stored in SettingModel. Each section is filled
 * only when its list has items; otherwise the slideshow and promo sections are hidden, and the
 * announcement block keeps the visibility its layout gives it. The slideshow position is written
 * back to SettingModel on each page change and read on the next creation. The static
 * Configuration.isPromoClick flag, consumed once, decides whether the promo section is moved to
 * the top.
 */
package com.prilatec.prilatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightSearchActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity.user.ActivationActivity;
import com.prilatec.prilatec.activity.user.LoginActivity;
import com.prilatec.prilatec.activity.user.ProfileActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.PromoListAdapter;
import com.prilatec.prilatec.adapter.SlideshowAdapter;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.model.InfoModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.object.Slideshow;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Home: the announcements sent by the splash in the "info" extra, the slideshow and the promo list
 * stored by the splash prefetch, the way to flight search and to the notifications, and the bottom
 * navigation.
 */
public class MainActivity extends BaseActivity {

    /**
     * Kept as a field because the page-change listener writes current_slide through it after
     * onCreate has returned.
     */
    private SettingModel settingModel;

    /**
     * Same routing as the other tabs, except that the home case starts nothing.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_dashboard:
                    startActivity(new Intent(getApplicationContext(), TicketBookingActivity.class));
                    return true;
                case R.id.navigation_contact:
                    startActivity(new Intent(getApplicationContext(), ContactActivity.class));
                    return true;
                case R.id.navigation_profile:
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
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        // Unlike the contact screen, no up arrow is enabled here.
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.app_name);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The home case starts nothing, so selecting it only marks this tab.
        navigation.setSelectedItemId(R.id.navigation_home);

        findViewById(R.id.notificationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
            }
        });

        findViewById(R.id.flightSearchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FlightSearchActivity.class));
            }
        });

        // Final so the promo click listeners built in the loop below can serialise their promo
        // with it.
        final Gson gson = new Gson();
        settingModel = new SettingModel(this);

        // Announcements come only from the splash; every other route opens this screen without
        // the extra.
        String info = getIntent().getStringExtra("info");
        // Starts as an empty list, so the loop and the size check below also work when the extra
        // is absent.
        ArrayList<InfoModel> infoModels = new ArrayList<>();
        if (info != null) {
            infoModels = gson.fromJson(info, new TypeToken<ArrayList<InfoModel>>() {}.getType());
        }
        LinearLayout infoLayout = findViewById(R.id.infoLayout);
        LayoutInflater inflater = getLayoutInflater();
        for (InfoModel infoModel : infoModels) {
            // Inflating against infoLayout without attaching gives the row that parent's layout
            // params; addView then attaches it once.
            View row = inflater.inflate(R.layout.item_info, infoLayout, false);
            ((TextView) row.findViewById(R.id.textViewInfoTitle)).setText(infoModel.getTitle());
            ((TextView) row.findViewById(R.id.textViewInfoDescription)).setText(infoModel.getDescription());
            infoLayout.addView(row);
        }
        // The block is only ever made visible here, never hidden, so with no announcements it
        // stays as the layout declares it.
        if (infoModels.size() > 0) {
            infoLayout.setVisibility(View.VISIBLE);
        }

        // The prefetch stores null when the server has no slides or promos.
        String slideshow = settingModel.getValue("slideshow");
        ArrayList<Slideshow> slides = new ArrayList<>();
        if (slideshow != null) {
            slides = gson.fromJson(slideshow, new TypeToken<ArrayList<Slideshow>>() {}.getType());
        }
        ViewPager viewPager = findViewById(R.id.viewPagerSlideshow);
        if (slides.size() > 0) {
            viewPager.setAdapter(new SlideshowAdapter(getSupportFragmentManager(), slides));
            // The splash resets current_slide to "0" on every launch, so the slide shown is kept
            // only while the app runs.
            int currentSlide = Integer.parseInt(settingModel.getValue("current_slide"));
            // A stored index past the end of the current list is ignored. For example, a stored 4
            // with 3 slides fails 4 < 3, and the pager stays on slide 0.
            if (currentSlide < slides.size()) {
                viewPager.setCurrentItem(currentSlide);
            }
            // Every selected page is saved, so coming back to home while the app runs reopens the
            // slideshow on the same slide.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    settingModel.setValue("current_slide", Integer.toString(position));
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the empty pager takes no space.
            viewPager.setVisibility(View.GONE);
        }

        String promo = settingModel.getValue("promo");
        ArrayList<Promo> promos = new ArrayList<>();
        if (promo != null) {
            promos = gson.fromJson(promo, new TypeToken<ArrayList<Promo>>() {}.getType());
        }
        View promoSection = findViewById(R.id.promoSection);
        if (promos.size() > 0) {
            LinearLayout promoLayout = findViewById(R.id.promoLayout);
            // The adapter is used only to build item views; the rows are added straight into
            // promoLayout, so every promo row is made at once and none is recycled.
            PromoListAdapter promoListAdapter = new PromoListAdapter(this, promos, getCurLocale());
            for (int i = 0; i < promoListAdapter.getCount(); i++) {
                // A final copy for each row, so each listener opens its own promo.
                final Promo promoItem = (Promo) promoListAdapter.getItem(i);
                // A null convertView makes the adapter build a fresh view for each position.
                View row = promoListAdapter.getView(i, null, promoLayout);
                View.OnClickListener openPromo = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this, PromoInfoActivity.class);
                        // The promo is turned back into JSON because PromoInfoActivity reads it
                        // from the "promo" extra as a string.
                        intent.putExtra("promo", gson.toJson(promoItem));
                        startActivity(intent);
                    }
                };
                row.setOnClickListener(openPromo);
                // The row and its button share one listener, so both open the same promo screen.
                row.findViewById(R.id.btnViewPromo).setOnClickListener(openPromo);
                promoLayout.addView(row);
            }

            // The splash's Promo button sets the flag: the promo list is moved above the other
            // sections once, and the flag is cleared so a later visit shows the usual order.
            if (Configuration.isPromoClick) {
                Configuration.isPromoClick = false;
                // Removing the section and inserting it at index 0 of its parent moves it above
                // its siblings. This works only while promoSection sits directly in the ViewGroup
                // whose child order is the screen order.
                ViewGroup content = (ViewGroup) promoSection.getParent();
                content.removeView(promoSection);
                content.addView(promoSection, 0);
            }
        } else {
            // This branch never reads isPromoClick, so a set flag stays set until a later visit
            // that has promos.
            promoSection.setVisibility(View.GONE);
        }
    }
}
