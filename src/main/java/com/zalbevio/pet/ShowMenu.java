/*
 * Creates and styles a new AlertDialog on each show(), keeps the latest one in dialog, and isShow
 * follows whether it is open. Subclasses call show() first, then setDialogSizewithWidth and
 * setContentView on dialog. The sizing method needs dialog, so it only works after a show().
 */
package com.zalbevio.pet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.WindowManager;

/**
 * Base of the game's panels. Building one shows nothing; each show() opens a new window, which the
 * caller then sizes with setDialogSizewithWidth and fills with setContentView.
 */
public class ShowMenu {
    MainActivity self;
    Dialog dialog;
    // Set while this menu's window is open.
    boolean isShow;

    ShowMenu(MainActivity self) {
        this.self = self;
    }

    public Dialog show() {
        isShow = true;
        // Builder.show() creates and displays the dialog at once, so the styling below is applied
        // to an open window.
        dialog = new AlertDialog.Builder(self).show();
        // A white panel with a black frame; a drawable with no padding, so content fills the window.
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(self.width * 0.02f);
        background.setStroke((int) (self.width * 0.006f), Color.BLACK);
        dialog.getWindow().setBackgroundDrawable(background);
        // Any way of closing the dialog clears isShow.
        dialog.setOnDismissListener(d -> isShow = false);
        return dialog;
    }

    /**
     * Both sizes are fractions of the screen width.
     */
    public void setDialogSizewithWidth(double W, double H) {
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // With a 1080 px screen width, W 0.8 gives 864 px; H is scaled by width too, so 0.5 gives
        // 540 px whatever the screen height.
        p.width = (int) (W * self.width);
        p.height = (int) (H * self.width);
        dialog.getWindow().setAttributes(p);
    }
}
