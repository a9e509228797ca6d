/*
 * Builds the dialog content on each show(): a title bar, a scrolling text area and a row of one or
 * two buttons, stacked vertically and sized through self.setLW in screen-width fractions. Both
 * buttons dismiss, and only the first runs runnable, after the dismiss. cancel must be set before
 * show() for the second button to appear, which SelectDialog does in its constructor.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A message with a title and a 确定 button, w wide and h high with a title bar t high, all in
 * screen widths. 确定 closes it, then runs runnable when one is given.
 */
public class ToastDialog extends ShowMenu {
    float w, h, t;
    String title, text;
    Runnable runnable;
    // When set, a second button with this label closes the dialog without running runnable.
    String cancel;

    ToastDialog(MainActivity self, float w, float h, float t, String title, String text, Runnable runnable) {
        super(self);
        this.w = w;
        this.h = h;
        this.t = t;
        this.title = title;
        this.text = text;
        this.runnable = runnable;
    }

    @Override
    public Dialog show() {
        // super.show() must come first, since it creates the dialog that the following lines size
        // and fill.
        super.show();
        setDialogSizewithWidth(w, h);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = Function.getDialogBar(self, title);
        layout.addView(titleView);
        self.setLW(titleView, w, t, 0, 0);
        // Title text is 0.6 of the bar height.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * t * 0.6f);
        // The text scrolls when it is longer than the space above the buttons.
        ScrollView scrollView = new ScrollView(self.getBaseContext());
        layout.addView(scrollView);
        // E.g. h 0.5 and t 0.08 leave 0.5 − 0.08 − 0.11 = 0.31 screen widths for the text.
        self.setLW(scrollView, w - 0.04f, h - t - 0.11f, 0.02f, 0.01f);
        TextView textView = new TextView(self.getBaseContext());
        scrollView.addView(textView);
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(GameData.font);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.035f);
        textView.setText(text);
        LinearLayout buttons = new LinearLayout(self.getBaseContext());
        layout.addView(buttons);
        self.setLW(buttons, w, 0.06f, 0, 0.01f);
        String[] labels = cancel == null ? new String[]{"确定"} : new String[]{"确定", cancel};
        // Buttons 0.16 wide, with equal gaps around them.
        float gap = (w - 0.16f * labels.length) / (labels.length + 1);
        for (int i = 0; i < labels.length; i++) {
            TextView button = Function.getDialogBar(self, labels[i]);
            buttons.addView(button);
            self.setLW(button, 0.16f, 0.06f, gap, 0);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.035f);
            button.setOnTouchListener(new ButtonOnTouch());
            // Held in a local so each button's lambda captures its own fixed value.
            boolean confirm = i == 0;
            button.setOnClickListener(v -> {
                dialog.dismiss();
                if (confirm && runnable != null) runnable.run();
            });
        }
        dialog.setContentView(layout);
        return dialog;
    }
}
