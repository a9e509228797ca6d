/*
 * Dims a TextView's text while it is pressed and restores it on release or cancel. It casts v, so
 * it must only be attached to TextViews.
 */
package com.zalbevio.pet;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * For the outline buttons, whose background has no fill: a pressed button's text turns half alpha.
 * The events are not consumed, so the click listener runs.
 */
public class TextViewOnTouch implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).setTextColor(0x80000000);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((TextView) v).setTextColor(0xff000000);
                break;
        }
        return false;
    }
}
