/*
 * Lists the signed-in user's saved passengers from UserModel and leads to PassengerFormActivity to
 * add or edit one. Tapping a row starts the form in "edit" mode with the chosen Passenger
 * serialized to JSON by Gson; the text link, the floating button and the menu item each start it
 * in "add" mode. With no passengers, the list is hidden and an empty-state view shown. Below
 * Lollipop, with at least one passenger, the floating button is hidden and an add item appears in
 * the options menu instead.
 */
package com.prilatec.prilatec.activity.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.ContactActivity;
import com.prilatec.prilatec.activity.MainActivity;
import com.prilatec.prilatec.activity.reservation.TicketBookingActivity;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.PassengerListAdapter;
import com.prilatec.prilatec.model.UserModel;
import com.prilatec.prilatec.object.Passenger;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;

public class PassengerActivity extends BaseActivity {

    /**
     * Loaded in onCreate and read later by the row click listener and by onCreateOptionsMenu.
     */
    private ArrayList<Passenger> passengers;
    /**
     * The same routing as the login screen: profile returns true without starting anything, since
     * this screen selects that tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarPassengerData);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarTitle = findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.passenger_identity);

        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.setSelectedItemId(R.id.navigation_profile);

        UserModel userModel = new UserModel(this);
        passengers = userModel.getPassenger();
        // The adapter and click listener are set only when there is at least one passenger;
        // otherwise the empty-state view replaces the list.
        if (passengers.size() > 0) {
            PassengerListAdapter passengerListAdapter = new PassengerListAdapter(this, passengers);
            ListView passengerList = findViewById(R.id.passengerList);
            passengerList.setAdapter(passengerListAdapter);
            passengerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent myIntent = new Intent(PassengerActivity.this, PassengerFormActivity.class);
                    myIntent.putExtra("mode", "edit");
                    Gson gson = new Gson();
                    // The click position indexes passengers directly because the adapter was built
                    // from this same list.
                    myIntent.putExtra("passenger", gson.toJson(passengers.get(i)));
                    startActivity(myIntent);
                }
            });
        } else {
            findViewById(R.id.passengerList).setVisibility(View.GONE);
            findViewById(R.id.passengerEmpty).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.textViewAddPassenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PassengerActivity.this, PassengerFormActivity.class)
                        .putExtra("mode", "add"));
            }
        });
        FloatingActionButton fabAddPassenger;
        fabAddPassenger = findViewById(R.id.fabAddPassenger);
        fabAddPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PassengerActivity.this, PassengerFormActivity.class)
                        .putExtra("mode", "add"));
            }
        });
        // Example: on an API 19 device with two passengers, the button is hidden and the menu
        // below supplies the add action. With no passengers, or on API 21 and later, the button
        // stays visible and the menu stays empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && passengers.size() > 0) {
            fabAddPassenger.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ProfileActivity is started, so back from this list
        // leads to the profile screen.
        super.onBackPressed();

        Intent myIntent = new Intent(PassengerActivity.this, ProfileActivity.class);
        PassengerActivity.this.startActivity(myIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same condition that hides the floating button, so whenever the button is gone
        // the menu offers the add action in its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && passengers.size() > 0) {
            getMenuInflater().inflate(R.menu.menu_passenger, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The add item opens the form in "add" mode, the same as the link and floating button;
            // the result from the superclass is returned.
            case R.id.action_add_passenger:
                startActivity(new Intent(PassengerActivity.this, PassengerFormActivity.class)
                        .putExtra("mode", "add"));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
