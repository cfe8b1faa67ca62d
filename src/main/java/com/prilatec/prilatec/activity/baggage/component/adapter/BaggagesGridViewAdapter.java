/*
 * Supplies GridView cells for baggage options from a list of PassengerBaggageModel, using the same
 * row layout as BaggageAdapter. getView inflates and fills a cell the first time its position is
 * drawn; after that it takes the holder back from the view's tag. The selection lives in
 * selectedPosition, which setSelectedItem sets and highlightItem compares against to choose blue
 * or default borders and the button label.
 */
package com.prilatec.prilatec.activity.baggage.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.prilatec.R;

import java.util.ArrayList;

public class BaggagesGridViewAdapter extends BaseAdapter {
    private Context mContext;

    private ArrayList<PassengerBaggageModel> passengerBaggageModels;

    private View.OnClickListener mOnItemClickListener;

    private RecyclerView parentRecycler;
    /**
     * -1 means no cell is selected, so highlightItem styles every cell as default.
     */
    private int selectedPosition = -1;

    public BaggagesGridViewAdapter(Context c, ArrayList<PassengerBaggageModel> model) {
        mContext = c;
        passengerBaggageModels = model;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type per position, GridView never hands a cell's view to another position.
        // That is why getView sets text only when convertView is null. The grid takes no fewer
        // than one type, even with no cells.
        return Math.max(getCount(), 1);
    }

    @Override
    public int getCount() {
        return passengerBaggageModels.size();
    }

    @Override
    public Object getItem(int position) {
        return passengerBaggageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell cells apart; the position has to be used
        // instead.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which pairs with getViewTypeCount above.
        return position;
    }

    /**
     * Reads by position directly; a position outside the list throws IndexOutOfBoundsException.
     */
    public String getPassengerPosition(int position){
        return passengerBaggageModels.get(position).getPassengerPosition();
    }

    /**
     * The parameter shadows the field: the given cell gets the blue borders and the chosen label
     * only when its position equals the stored selection.
     */
    private void highlightItem(int selectedPosition, View cardView, View cardView1, TextView chooseText) {

        if (selectedPosition == this.selectedPosition) {

            cardView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_blue_border));
            cardView1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_blue_border));
            chooseText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_button));
            chooseText.setText("Dipilih");

        } else {
            cardView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_default_border));
            cardView1.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_default_border));
            chooseText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.baggage_button_blue));
            chooseText.setText("Pilih");
        }

    }

    /**
     * Only stores the position and triggers no redraw, so a caller that wants the change shown
     * must call notifyDataSetChanged.
     */
    public void setSelectedItem(int position) {
        selectedPosition = position;
    }


    /**
     * Holds a cell's views; it is stored as the inflated view's tag.
     */
    public class ViewHolder {
        private TextView titleTextView;
        private TextView priceText;
        private TextView titleTextView1;
        private TextView contentTextView1;
        private ImageView imageView;
        private Button chooseBaggage;
        private CardView cardView;
        private CardView cardView1;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no parent given, the layout attributes of the XML root are not applied and
            // attachToRoot has no effect.
            convertView = inflater.inflate(R.layout.baggage_adapter, null, true);

            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.priceText = (TextView) convertView.findViewById(R.id.contentTextView);
            holder.chooseBaggage = (Button) convertView.findViewById(R.id.chooseBaggage);
            holder.chooseBaggage.setVisibility(View.GONE);
            holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
            holder.cardView1 = (CardView) convertView.findViewById(R.id.cardView1);
            holder.titleTextView1 = (TextView) convertView.findViewById(R.id.titleTextView1);
            holder.contentTextView1 = (TextView) convertView.findViewById(R.id.contentTextView1);

            convertView.setTag(holder);

            // The weight text is written only on this first inflation of the cell.
            holder.titleTextView.setText(passengerBaggageModels.get(position).getWeight());

        } else {
            // Takes back the holder tagged above; the view is returned without being rebound.
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }
}
