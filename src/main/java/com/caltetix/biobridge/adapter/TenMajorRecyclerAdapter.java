/*
 * RecyclerView adapter that shows each name from a string list as one centred TextView cell.
 */
package com.caltetix.biobridge.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import java.util.ArrayList;

/**
 * The ten major illnesses as a grid of names. The list is kept by reference, so the owner may fill
 * it after the adapter is made.
 */
public class TenMajorRecyclerAdapter extends RecyclerView.Adapter<TenMajorRecyclerAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<String> names;

    /**
     * The list is stored, not copied. Rows follow its current size, but a filled or changed list
     * only appears after the owner notifies the adapter.
     */
    public TenMajorRecyclerAdapter(Context context, ArrayList<String> names) {
        this.context = context;
        this.names = names;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Text is centred both ways, unlike the light list's left-aligned rows.
        textView.setGravity(Gravity.CENTER);
        // Padding on every side is half the small text size.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.text_small) / 2;
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextColor(ContextCompat.getColor(context, R.color.uwei_ten_area_t2));
        // getDimension returns pixels, which is why COMPLEX_UNIT_PX is used.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_small));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.nameView.setText(names.get(position));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cells.
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        /**
         * The cell view is the TextView itself.
         */
        ViewHolder(TextView itemView) {
            super(itemView);
            nameView = itemView;
        }
    }
}
