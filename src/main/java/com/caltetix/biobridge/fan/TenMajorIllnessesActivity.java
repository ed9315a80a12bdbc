/*
 * Hosts a TenMajorView inside the main frame of its layout and closes the screen when that view
 * reports back.
 */
package com.caltetix.biobridge.fan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.codeviews.TenMajorView;

public class TenMajorIllnessesActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenmajor_illnesses);

        // Must come after setContentView, because the frame exists only once the layout is
        // inflated.
        main = (FrameLayout) this.findViewById(R.id.main_frame);

        // The view is given the frame as its container, and the field keeps it reachable after
        // onCreate.
        tenMajorView = new TenMajorView(this, main);
        tenMajorView.setOnChangeListener(new TenMajorView.OnChangeListener() {
            @Override
            public void onBack() {
                // Finishing pops this screen off the stack.
                TenMajorIllnessesActivity.this.finish();
            }
        });
    }

    public FrameLayout main;
    public TenMajorView tenMajorView;
}
