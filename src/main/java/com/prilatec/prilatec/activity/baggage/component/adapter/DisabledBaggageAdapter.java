/*
 * Shows baggage options in a RecyclerView for display only. Each row gets the weight and the raw
 * price string, with no transit totals and no selection handling. Creating any row holder also
 * sets FLAG_NOT_TOUCHABLE on the hosting window, so the screen stops taking touches once the list
 * has rows to show. Holder clicks only scroll the list to the tapped row, through the RecyclerView
 * saved in onAttachedToRecyclerView.
 */
package com.prilatec.prilatec.activity.baggage.component.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class DisabledBaggageAdapter extends RecyclerView.Adapter<DisabledBaggageAdapter.ViewHolder> {
    /**
     * Model of the row bound last; each bind overwrites it.
     */
    PassengerBaggageModel forecast;
    private List<PassengerBaggageModel> data;
    private RecyclerView parentRecycler;

    public DisabledBaggageAdapter(List<PassengerBaggageModel> data){
        this.data = data;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
    }

    /**
     * Glide listener that tints the image once it loads; returning false leaves normal Glide
     * handling in place.
     */
    private static class TintOnLoad implements RequestListener<Integer, GlideDrawable> {
        private ImageView imageView;
        private int tintColor;

        public TintOnLoad(ImageView imageView, int tintColor) {
            this.imageView = imageView;
            this.tintColor = tintColor;
        }


        @Override
        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target
                , boolean isFromMemoryCache, boolean isFirstResource) {
            imageView.setColorFilter(tintColor);
            return false;
        }
    }

    /**
     * Uses the same row layout as BaggageAdapter but fills only the title and the price.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView titleTextView;
        private ImageView imageView;
        private Button chooseBaggage;
        private TextView priceText;

        public ViewHolder(View view) {
            super(view);

            titleTextView = (TextView)view.findViewById(R.id.titleTextView);
            priceText = (TextView) view.findViewById(R.id.contentTextView);
            chooseBaggage = view.findViewById(R.id.chooseBaggage);
            chooseBaggage.setVisibility(View.GONE);
            // The card and the hidden button both send clicks to onClick, which only scrolls.
            view.findViewById(R.id.cardView).setOnClickListener( this);
            chooseBaggage.findViewById(R.id.chooseBaggage).setOnClickListener( this);
        }

        /**
         * A holder with no adapter position (-1) makes the list lookup throw.
         */
        public String getPassengerPosition(){
            return data.get(getAdapterPosition()).getPassengerPosition();
        }

        /**
         * Styles the whole row view rather than inner cards; hideText puts back the default border
         * and label.
         */
        public void showText() {

            itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_blue_border));
            chooseBaggage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_button));
            chooseBaggage.setText("Dipilih");

        }

        public void hideText() {

            itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_default_border));
            chooseBaggage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_button_blue));
            chooseBaggage.setText("Pilih");

        }

        @Override
        public void onClick(View v) {

            parentRecycler.smoothScrollToPosition(getAdapterPosition());

        }
    }

    @Override
    public DisabledBaggageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent.getContext() must be a ChooseBaggageActivity, or the cast below throws
        // ClassCastException.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baggage_adapter, parent, false);
        // Stop the hosting activity's window from receiving touches while the disabled list is shown
        ((ChooseBaggageActivity)parent.getContext()).getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // The flag is set again for every new holder, and nothing in this class clears it.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        int colorTint = ContextCompat.getColor(holder.itemView.getContext(), R.color.grayIconTint);
        forecast = data.get(position);
        holder.titleTextView.setText(forecast.getWeight());
        // The price is shown as stored, without currency formatting or transit amounts.
        holder.priceText.setText(forecast.getPrice());
    }

    @Override
    public int getItemCount() { return data.size(); }
}
