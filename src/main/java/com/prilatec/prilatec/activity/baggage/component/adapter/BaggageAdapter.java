/*
 * Shows a RecyclerView list of baggage options and keeps at most one of them marked as selected.
 * onBindViewHolder reads a PassengerBaggageModel by position, adds any transit prices to the base
 * price, and picks the selected or default styling by comparing with selectedPosition. Tapping a
 * card stores that position and rebinds every row, so only the tapped row keeps the selected look.
 * Holder clicks scroll through the RecyclerView saved in onAttachedToRecyclerView. The forecast
 * field holds the model of the row bound last, and transitPriceValidation reads it.
 */
package com.prilatec.prilatec.activity.baggage.component.adapter;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.util.Utils;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class BaggageAdapter extends RecyclerView.Adapter<BaggageAdapter.ViewHolder> {
    private SparseBooleanArray selectedItems;
    /**
     * Model of the row bound last, shared by onBindViewHolder and transitPriceValidation, so it
     * only refers to the right row during a bind.
     */
    PassengerBaggageModel forecast;
    private List<PassengerBaggageModel> data;
    /**
     * Read when each ViewHolder is built, so setOnItemClickListener must be called before the
     * first holders are created; holders built earlier keep the earlier value, possibly null.
     */
    private View.OnClickListener mOnItemClickListener;
    /**
     * Filled in by onAttachedToRecyclerView; holder click handlers scroll this view.
     */
    private RecyclerView parentRecycler;
    /**
     * Adapter position of the chosen row; -1 means no row is chosen, so every row starts with the
     * default styling.
     */
    private int selectedPosition = -1;

    public BaggageAdapter(List<PassengerBaggageModel> data){
        this.data = data;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.parentRecycler = recyclerView;
    }

    /**
     * Glide listener that tints the loaded image with a fixed colour; both callbacks return false,
     * so Glide still handles failure and display as usual.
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
     * Caches the row views; the transit card views (cardView1, titleTextView1, contentTextView1)
     * are filled only for options that have transit prices.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView titleTextView;
        private TextView priceText;
        private TextView titleTextView1;
        private TextView contentTextView1;
        private Button chooseBaggage;
        private CardView cardView;
        private CardView cardView1;

        private ImageView checkMark;

        public ViewHolder(View view) {
            super(view);

            titleTextView = view.findViewById(R.id.titleTextView);
            priceText = view.findViewById(R.id.contentTextView);
            chooseBaggage = view.findViewById(R.id.chooseBaggage);
            // The choose button starts hidden; showText and hideText change its label and
            // background but do not make it visible.
            chooseBaggage.setVisibility(View.GONE);
            // onBindViewHolder replaces this card listener with one that records the selection.
            view.findViewById(R.id.cardView).setOnClickListener( this);
            chooseBaggage.findViewById(R.id.chooseBaggage).setOnClickListener( this);
            cardView = view.findViewById(R.id.cardView);
            cardView1 = view.findViewById(R.id.cardView1);
            titleTextView1 = view.findViewById(R.id.titleTextView1);
            contentTextView1 = view.findViewById(R.id.contentTextView1);
            checkMark = view.findViewById(R.id.checkMark);

            // Tagging the row view with its holder lets an outside click listener get the holder,
            // and so getPassengerPosition, back from the clicked view.
            view.setTag(this);
            view.setOnClickListener(mOnItemClickListener);
        }

        /**
         * Looks up the model at the holder's current adapter position; a holder with no position
         * (-1) makes the list lookup throw.
         */
        public String getPassengerPosition(){
            return data.get(getAdapterPosition()).getPassengerPosition();
        }

        public void showText() {

            cardView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_blue_border));
            cardView1.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_blue_border));
            chooseBaggage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_button));
            checkMark.setVisibility(View.VISIBLE);
            chooseBaggage.setText("Dipilih");

        }

        public void hideText() {

            cardView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_default_border));
            cardView1.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_default_border));
            chooseBaggage.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.baggage_button_blue));
            checkMark.setVisibility(View.GONE);
            chooseBaggage.setText("Pilih");

        }

        @Override
        public void onClick(View v) {

            // Scrolls the list to bring the tapped row into view, then styles only this holder;
            // selectedPosition is left unchanged here.
            parentRecycler.smoothScrollToPosition(getAdapterPosition());

            // Calling hideText then showText leaves the row in the selected style.
            hideText();
            showText();

        }
    }

    @Override
    public BaggageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.baggage_adapter, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        int colorTint = ContextCompat.getColor(holder.itemView.getContext(), R.color.grayIconTint);
        // Stored in the field so that transitPriceValidation reads the same model.
        forecast = data.get(position);
        // Throws NumberFormatException when the price string is not a whole number.
        int forecastPrice = Integer.parseInt(forecast.getPrice());

        // A null transit-1 list marks a direct option, so the transit card is hidden; any other
        // option shows it.
        if (forecast.getPriceTransit1() == null) {

            holder.cardView1.setVisibility(View.GONE);

        } else {

            holder.cardView1.setVisibility(View.VISIBLE);
            // The transit lists are indexed by row position, so each must hold at least position+1
            // entries. Example: price "100000", transit-1 entry "50000" and a null transit-2 list
            // give 100000 + 50000 + 0 = 150000.
            forecastPrice += Integer.parseInt(forecast.getPriceTransit1().get(position)) + transitPriceValidation(forecast.getPriceTransit2(), position);
            String forecastTransitPrice = forecast.getPriceTransit1().get(position);

            holder.titleTextView1.setText("Transit " + forecast.getWeight());
            holder.contentTextView1.setText(forecastTransitPrice);

        }

        // Every bind restyles the row, because a recycled holder still carries the look of the row
        // it showed before.
        if (selectedPosition == position) {

            holder.showText();

        } else {

            holder.hideText();

        }

        // Captures this bind's position; notifyDataSetChanged rebinds all rows, so the old
        // selection returns to the default style and the new one gets the selected style.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });

        holder.titleTextView.setText(forecast.getWeight());
        // Shows the summed total, not only the base price.
        holder.priceText.setText(Utils.numberFormatCurrency(forecastPrice));

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns 0 when the list passed in is null; otherwise it parses entry position of the current
     * forecast's second transit list, so forecast must already be set by onBindViewHolder.
     */
    public int transitPriceValidation(List<String> data, int position) {
        if (data == null) {
            return 0;
        } else {
            return Integer.parseInt(forecast.getPriceTransit2().get(position));
        }
    }
}
