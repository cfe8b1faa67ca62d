/*
 * Shows one reservation's ticket details in swipeable pages. It sets up the toolbar and passes the
 * reservation id and return flag from the launching Intent to the pager adapter. setCurrentItem
 * lets code that holds this activity turn pages, and back always leads to the issued-tickets
 * screen.
 */
package com.prilatec.prilatec.activity.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.adapter.TicketDetailAdapter;

public class TicketDetailActivity extends BaseActivity {

    private TicketDetailAdapter ticketPagerAdapter;
    private ViewPager pager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbarIssued);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = (TextView) findViewById(R.id.textViewToolbarTitle);
        toolbarTitle.setText(R.string.ticket_detail);

        // Missing extras fall back to reservation id 0 and a non-return ticket. The adapter is
        // built once per creation, so a new Intent needs a new instance.
        ticketPagerAdapter = new TicketDetailAdapter(
            getSupportFragmentManager(),
            getIntent().getIntExtra("reservation_id", 0),
            getIntent().getBooleanExtra("is_return", false)
        );

        pager = (ViewPager) findViewById(R.id.containerTicket);
        pager.setAdapter(ticketPagerAdapter);
    }

    public void setCurrentItem(final int item, final boolean smoothScroll) {
        pager.setCurrentItem(item, smoothScroll);
    }

    /**
     * Finishes and starts TicketIssuedActivity anew instead of popping the stack, so that screen
     * runs onCreate again and its first-resume rule applies afresh.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, TicketIssuedActivity.class));
    }

}
