/*
 * Shows, as soon as it is constructed, a full-screen dialog with no window background and one
 * centered label reading that a network connection is in progress, blocking input while it is up.
 */
package com.zalbevio.pet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

public class InterDialog {
    MainActivity self;
    Dialog dialog;
    InterDialog(MainActivity self) {
        this.self = self;
        dialog = new AlertDialog.Builder(this.self).show();
        WindowManager.LayoutParams lp = Objects.requireNonNull(dialog.getWindow()).getAttributes();
        lp.width = this.self.width;
        lp.height = this.self.height;
        dialog.getWindow().setAttributes(lp);
        // Neither the back key nor outside taps close it; the owner must dismiss it through the
        // dialog field.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(null);
        LinearLayout l = new LinearLayout(this.self.getBaseContext());
        TextView tv = new TextView(this.self.getBaseContext());
        l.addView(tv);
        this.self.setLW(tv, 0.36f, 0.08f, 0.32f, 0.46f);
        tv.setTextColor(0xff000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.self.width * 0.045f);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(GameData.font);
        tv.setText("网络连接中...");
        dialog.setContentView(l);
    }
}
