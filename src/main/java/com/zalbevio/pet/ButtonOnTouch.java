/*
 * Gives any view pressed feedback by fading it while it is held.
 */
package com.zalbevio.pet;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a pressed button at half alpha. The events are not consumed, so the click listener runs.
 */
public class ButtonOnTouch implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // ACTION_CANCEL also restores full alpha, so an interrupted press does not leave the
            // button faded.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
