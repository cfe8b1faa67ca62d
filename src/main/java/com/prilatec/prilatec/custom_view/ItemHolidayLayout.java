/*
 * A row view that inflates item_holiday into itself and shows a date beside a holiday name, both
 * set through setText.
 */
package com.prilatec.prilatec.custom_view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatec.prilatec.R;

public class ItemHolidayLayout extends LinearLayout {

    private TextView textViewDateHoliday, textViewHoliday;

    public ItemHolidayLayout(Context context) {
        super(context);
        // Inflating with this as parent attaches the layout, so the lookups below find its text
        // views.
        View.inflate(context, R.layout.item_holiday, this);
        textViewDateHoliday = findViewById(R.id.textViewDateHoliday);
        textViewHoliday = findViewById(R.id.textViewHoliday);
    }

    public void setText(String date, String holiday) {

        textViewDateHoliday.setText(date);
        textViewHoliday.setText(holiday);
    }
}
