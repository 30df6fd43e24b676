/*
 * Binds an array of labels to drawer rows, one inflated TextView each. Each bound row gets a click
 * listener that hands the tapped view and its current adapter position to the OnItemClickListener
 * given at construction.
 */
package com.selravo.kakuro.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selravo.kakuro.R;

/**
 * The drawer's items, one text row each; a tap on a row is handed to the listener with its
 * position.
 */
public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private String[] items;
    private OnItemClickListener listener;

    public MenuItemAdapter(String[] items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The drawer_item layout must have a TextView as its root, or this cast fails.
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_item, parent, false);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.textView.setText(items[position]);
        // A new listener is set on each bind, so a recycled row only reports for the label it now
        // shows.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays right if rows have moved since binding.
                listener.onClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }
}
