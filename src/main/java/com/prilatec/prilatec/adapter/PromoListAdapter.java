/*
 * Supplies promo rows to a list view from an ArrayList of Promo objects, held by reference. Each
 * row shows a remote image, a title and summary in the given locale, and a button labelled with
 * the promo name.
 */
package com.prilatec.prilatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.util.ImageUtil;

import java.util.ArrayList;
import java.util.Locale;

public class PromoListAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Promo> promos;
    /**
     * Passed to getTitle and getSummary so that row text follows the chosen locale.
     */
    private Locale locale;

    public PromoListAdapter(Activity activity, ArrayList<Promo> promos, Locale locale) {
        this.activity = activity;
        this.promos = promos;
        this.locale = locale;
    }

    @Override
    public int getCount() {
        return promos.size();
    }

    @Override
    public Object getItem(int position) {
        return promos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row ID, so an ID stays tied to a promo only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on first use and cached for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so any convertView passed in is replaced; with a
        // null parent, the root layout parameters of item_promo are not applied.
        convertView = inflater.inflate(R.layout.item_promo, null);

        Promo promo = promos.get(position);
        // The image URL is the configured base URL with the promo's image name appended.
        ImageUtil.displayImage((ImageView) convertView.findViewById(R.id.imageViewPromo), Configuration.PROMO_IMAGE_URL + promo.getImage(), null);
        ((TextView) convertView.findViewById(R.id.textViewPromoTitle)).setText(promo.getTitle(locale));
        ((TextView) convertView.findViewById(R.id.textViewPromoSummary)).setText(promo.getSummary(locale));
        ((TextView) convertView.findViewById(R.id.btnViewPromo)).setText(promo.getName());

        return convertView;
    }
}
