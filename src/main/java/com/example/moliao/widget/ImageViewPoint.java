/*
 * Builds its size, margins and image in the constructor, so each dot is ready to add to a
 * LinearLayout as soon as it is created.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.moliao.R;

/**
 * Page indicator dot: 8dp with a 4dp margin on each side; its selected state picks the highlighted image.
 */
public class ImageViewPoint extends ImageView {

    public ImageViewPoint(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px by adding 0.5 and truncating; at density 1.33, 8 dp gives 10.64 + 0.5,
        // so 11 px, and 4 dp gives 5 px.
        int size = (int) (8 * density + 0.5f);
        int margin = (int) (4 * density + 0.5f);
        // LinearLayout params, kept by the LinearLayout the dots are added to.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(R.drawable.selector_point);
    }
}
