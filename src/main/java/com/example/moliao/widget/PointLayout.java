/*
 * Shows a row of point views and marks one of them selected. setPointNumber rebuilds the point
 * list and the child views together so list indices match child order, and select uses that list
 * to set each point's selected state by index.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are added as ordinary views and laid out in a row by LinearLayout.
 */
public class PointLayout extends LinearLayout {
    /**
     * Holds the points in display order; select works from this list, not from the child views.
     */
    private List<View> points = new ArrayList<>();

    public PointLayout(Context context) {
        super(context);
    }

    public PointLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public PointLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public PointLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context,attrs,defStyleAttr,defStyleRes);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    /**
     * Replaces any earlier points; a number of zero or less leaves the layout empty.
     */
    public void setPointNumber(int number){
        points.clear();
        for(int i = 0;i < number;i++){
            ImageViewPoint point = new ImageViewPoint(getContext());
            points.add(point);
        }
        this.removeAllViews();
        for(int i = 0;i < points.size();i++){
            this.addView(points.get(i));
        }
    }
    /**
     * An index outside 0..size-1 is ignored and the current selection stays; otherwise exactly one
     * point ends up selected.
     */
    public void select(int i){
        if(i >= points.size() || i < 0){
            return;
        }
        for(int j = 0;j < points.size();j++){
            points.get(j).setSelected(i==j);
        }
    }
}
