/*
 * Adds no behaviour to NumberPicker; it only exposes the three constructors again.
 */
package com.example.moliao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker usable from layouts (the month picker's year and month wheels).
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    /**
     * This is the constructor that layout inflation calls, with the XML attributes.
     */
    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
