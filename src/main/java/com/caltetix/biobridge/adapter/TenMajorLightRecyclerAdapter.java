/*
 * RecyclerView adapter that pairs an icon resource list with a text list by index. Each pair is
 * shown as one plain TextView row, with the icon drawn left of the text.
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
 * The warning lights explained: one row a light, its icon beside its meaning. Icons and texts are
 * matched by index; both lists are kept by reference.
 */
public class TenMajorLightRecyclerAdapter extends RecyclerView.Adapter<TenMajorLightRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * Drawable resource IDs, one per row.
     */
    private final ArrayList<Integer> images;
    private final ArrayList<String> texts;

    /**
     * The lists are stored, not copied, so after changing them the owner must notify the adapter
     * before the rows update.
     */
    public TenMajorLightRecyclerAdapter(Context context, ArrayList<Integer> images, ArrayList<String> texts) {
        this.context = context;
        this.images = images;
        this.texts = texts;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Half the small text size serves as the padding on every side and as the gap between icon
        // and text.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.text_small) / 2;
        textView.setPadding(padding, padding, padding, padding);
        textView.setCompoundDrawablePadding(padding);
        textView.setTextColor(ContextCompat.getColor(context, R.color.uwei_ten_area_t2));
        // getDimension returns pixels, which is why COMPLEX_UNIT_PX is used.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_small));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.lightView.setText(texts.get(position));
        // The zeros leave the top, right and bottom without a drawable.
        holder.lightView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        // The shorter list sets the row count, so 10 icons and 9 texts give 9 rows and neither get
        // call goes out of range.
        return Math.min(images.size(), texts.size());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView lightView;

        /**
         * The row view is the TextView itself, so no view lookup is needed.
         */
        ViewHolder(TextView itemView) {
            super(itemView);
            lightView = itemView;
        }
    }
}
