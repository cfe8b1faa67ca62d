package com.prilatec.prilatec.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.object.Slideshow;
import com.prilatec.prilatec.util.ImageUtil;
import com.google.gson.Gson;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * One slide, sent as Gson JSON in the "slide" extra by the slideshow and the notification list:
 * its image, and its title and description in the current language.
 */
public class SlideInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_info);

        Toolbar toolbar = findViewById(R.id.toolbarSlideInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.screen_slide_info);

        Slideshow slide = new Gson().fromJson(getIntent().getStringExtra("slide"), Slideshow.class);

        // The image path is relative to the slide image host, as in the slideshow.
        ImageUtil.displayImage((ImageView) findViewById(R.id.imageViewSlide), Configuration.SLIDE_IMAGE_URL + slide.getImage(), null);

        // "en" shows the English texts; any other language the Indonesian ones.
        boolean english = getCurLocale().getLanguage().equals("en");
        ((TextView) findViewById(R.id.textViewSlideTitle)).setText(english ? slide.getEnTitle() : slide.getInTitle());
        ((HtmlTextView) findViewById(R.id.textViewSlideDescription)).setHtml(english ? slide.getEnDescription() : slide.getInDescription());
    }
}
