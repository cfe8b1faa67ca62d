package com.prilatec.prilatec.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity_base.BaseActivity;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.util.ImageUtil;
import com.google.gson.Gson;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * One promo, sent as Gson JSON in the "promo" extra by the home screen, the slideshow and the
 * notification list: its image, and its title and description in the current language.
 */
public class PromoInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_info);

        Toolbar toolbar = findViewById(R.id.toolbarPromoInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView textViewToolbarTitle = findViewById(R.id.textViewToolbarTitle);
        textViewToolbarTitle.setText(R.string.screen_promo_info);

        Promo promo = new Gson().fromJson(getIntent().getStringExtra("promo"), Promo.class);

        // The image path is relative to the promo image host, as in the promo list.
        ImageUtil.displayImage((ImageView) findViewById(R.id.imageViewPromo), Configuration.PROMO_IMAGE_URL + promo.getImage(), null);

        ((TextView) findViewById(R.id.textViewPromoTitle)).setText(promo.getTitle(getCurLocale()));
        ((HtmlTextView) findViewById(R.id.textViewPromoDescription)).setHtml(promo.getDescription(getCurLocale()));
    }
}
