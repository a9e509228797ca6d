/*
 * Builds a popup menu with one white-text button per label, stacked vertically and sized from the
 * activity width. Each button is 0.2 of the width wide, and a click first dismisses the popup,
 * then calls the handler. One constructor takes a listener array indexed like the labels, so it
 * needs at least as many listeners as labels; the other reports the index and label to a
 * RadioClick.
 */
package com.zalbevio.pet;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopButton extends PopupWindow {
    PopButton(MainActivity act, String[]s,View.OnClickListener[] c){
        LinearLayout par = new LinearLayout(act.getBaseContext());
        par.setOrientation(LinearLayout.VERTICAL);
        // One drawable is shared as the background of all the buttons.
        Drawable b = GameData.getTAGDrawable(act,0.02,0.004, 0xff8d6e63);
        for (int i = 0; i < s.length; i++) {

            TextView text = new TextView(act.getBaseContext());
            par.addView(text);
            act.setLW(text,0.2f,0.06f,0,0.01f);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.04f*act.width);
            text.setTextColor(Color.WHITE);
            text.setBackground(b);
            text.setTypeface(GameData.font);
            text.setGravity(Gravity.CENTER);
            text.setText(s[i]);
            text.setOnTouchListener(new ButtonOnTouch());
            // Copies the loop index into an effectively final variable so the lambda can capture
            // it.
            int finalI = i;
            text.setOnClickListener(view -> {
                dismiss();
                c[finalI].onClick(view);
            });
        }
        setBackgroundDrawable(null);
        setContentView(par);
        setOutsideTouchable(true);
        setWidth((int) (0.2f*act.width));
        // Height allows 0.07 of the width per row: the 0.06 button plus its 0.01 margin.
        setHeight((int) (0.07f*s.length*act.width));
    }

    PopButton(MainActivity act, String[]s, RadioClick c){
        LinearLayout par = new LinearLayout(act.getBaseContext());
        par.setOrientation(LinearLayout.VERTICAL);
        Drawable b = GameData.getTAGDrawable(act,0.02,0.004, 0xff8d6e63);
        for (int i = 0; i < s.length; i++) {

            TextView text = new TextView(act.getBaseContext());
            par.addView(text);
            act.setLW(text,0.2f,0.06f,0,0.01f);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.04f*act.width);
            text.setTextColor(Color.WHITE);
            text.setBackground(b);
            text.setTypeface(GameData.font);
            text.setGravity(Gravity.CENTER);
            text.setText(s[i]);
            text.setOnTouchListener(new ButtonOnTouch());
            int finalI = i;
            text.setOnClickListener(view -> {
                dismiss();
                c.onClick(finalI,s[finalI]);
            });
        }
        setBackgroundDrawable(null);
        setContentView(par);
        setOutsideTouchable(true);
        setWidth((int) (0.2f*act.width));
        setHeight((int) (0.07f*s.length*act.width));
    }
}
