/*
 * Shows a passenger writing guide, kept as an HTML string resource and drawn through HtmlTextView,
 * on a screen whose close icon finishes the activity.
 */
package com.prilatec.prilatec.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilatec.prilatec.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PassengerWritingGuide extends AppCompatActivity {

    HtmlTextView guide;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_writing_guide);

        String guideText = getResources().getString(R.string.passenger_writing_guide);
        guide = (HtmlTextView) findViewById(R.id.guide);
        // setHtml reads the resource as markup, so the string may hold HTML tags that are laid out
        // instead of shown as plain text.
        guide.setHtml(guideText);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
