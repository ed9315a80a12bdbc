/*
 * Shows a titled health item with an icon, a percent bar and the percent as text, built from an
 * inflated layout and XML attributes. The constructor requires non-null attrs and reads the title
 * and icon from them. setPercent later updates the bar and the label together.
 */
package com.caltetix.biobridge.fan.customview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetix.biobridge.R;

import org.jetbrains.annotations.NotNull;

public final class HealthDataItemView extends RelativeLayout {

    public final void setPercent(double percent) {
        ((PercentView) this.findViewById(R.id.mItemPercentView)).setPercent(percent);
        TextView mValueView = (TextView) this.findViewById(R.id.mValueView);
        // The label truncates rather than rounds, e.g. 0.456 becomes 45.6 and shows "45 %".
        mValueView.setText((int) ((double) 100 * percent) + " %");
    }

    public HealthDataItemView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.addView(LayoutInflater.from(context).inflate(R.layout.layout_health_date_item, null, false));
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.HealthDataItemView, 0, 0);
        String _title = typedArray.getString(1);
        int _icon = typedArray.getResourceId(0, 0);
        // Resource id 0 means no icon attribute was given, so the layout's own image stays.
        if (_icon != 0) {
            ((ImageView) this.findViewById(R.id.icon_view)).setImageDrawable(this.getResources().getDrawable(_icon));
        }

        TextView titleView = (TextView) this.findViewById(R.id.title_view);
        titleView.setText(_title);
    }
}
