/*
 * Displays banks in a `RecyclerView`, each row showing the bank's name and an image. The image URL
 * is `Configuration.BANK_IMAGE_URL` with the bank's image value appended. Tapping a row passes
 * that row's `Bank` to the supplied `ItemListener`. Each `ViewHolder` remembers the `Bank` it last
 * bound, so a click reports the item currently shown even after the row is recycled.
 */
package com.prilatec.prilatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.listener.ItemListener;
import com.prilatec.prilatec.object.Bank;
import com.prilatec.prilatec.util.ImageUtil;

import java.util.ArrayList;

public class BankRecyclerViewAdapter extends RecyclerView.Adapter {
    Context mContext;
    ArrayList<Bank> mValues;
    protected ItemListener mListener;

    /**
     * The raw `ArrayList` is stored unchecked, so every element must be a `Bank`. Anything else
     * fails with `ClassCastException` when its row is bound.
     */
    public BankRecyclerViewAdapter(Context context, ArrayList values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with `attachToRoot` set to false applies the parent's layout params but leaves
        // attaching the row to the `RecyclerView`.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_payment_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(mValues.get(position));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private ImageView imageView;
        /**
         * Overwritten on every bind, so `onClick` sees the bank now on screen, not the one the
         * holder was created for.
         */
        private Bank bank;

        public ViewHolder(View itemView) {
            super(itemView);
            // The click listener is registered once per holder, not on each bind.
            itemView.setOnClickListener(this);

            // title
            textView = (TextView) itemView.findViewById(R.id.textView);

            // imageView
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }

        public void setData(Bank item) {
            this.bank = item;

            // set title
            textView.setText(bank.getName());

            // set image view
            ImageUtil.displayImage(imageView, Configuration.BANK_IMAGE_URL + bank.getImage(), null );
        }

        @Override
        public void onClick(View view) {
            // With no listener supplied, taps do nothing.
            if (mListener != null)
                mListener.onItemClick(bank);
        }
    }
}
