/*
 * Acts as a click handler that, when the CostItem reports the item is held, opens a dialog that
 * can't be cancelled with a ProgressView. A background thread redraws it about two seconds,
 * pauses, then on the UI thread runs the action, saves and dismisses. The static isShow flag stops
 * a second dialog from opening while one is up, across all instances.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class ProgressDialog implements View.OnClickListener {
    MainActivity self;
    Dialog dialog;
    String progressText;
    String finishText;
    Runnable runnable;
    CostItem costItem;
    /**
     * Set by show and cleared by the dismiss listener.
     */
    static boolean isShow=false;
    ProgressDialog(MainActivity act, String pt, String ft,CostItem item, Runnable r){
        self = act;
        progressText = pt;
        finishText = ft;
        runnable = r;
        costItem = item;
    }
    /**
     * Both sizes scale by screen width, so H is a fraction of the width, not the height.
     */
    public void setDialogSizewithWidth(double W,double H){
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (W*self.width);
        p.height = (int) (H*self.width);
        dialog.getWindow().setAttributes(p);
    }

    public Dialog show() {
        if (!isShow) {
            isShow = true;
            dialog = new AlertDialog.Builder(self).show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setOnDismissListener(dialogInterface -> isShow=false);
            return dialog;
        }else return dialog;
    }

    @Override
    public void onClick(View view) {
        if(!costItem.hasItem()){
            return;
        }
        // A click while a dialog is already up does nothing.
        if(isShow)return;
        show();
        setDialogSizewithWidth(0.6,0.18);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ProgressView progress = new ProgressView(self,progressText,finishText);
        // 100 redraws 20 ms apart advance ProgressView by one step each, then a 500 ms pause
        // leaves the finish text visible before the action runs.
        new Thread(() -> {
                try {
                    for(int i=0;i<100;i++){
                        Thread.sleep(20);
                        progress.postInvalidate();
                    }
                    Thread.sleep(500);
                    self.runOnUiThread(() -> {
                        runnable.run();
                        self.save();
                        dialog.dismiss();
                    });
                } catch (Exception ignored) {

                }
        }).start();
        dialog.setContentView(progress);
        // Sets the listener again on the same dialog so closing it clears isShow.
        dialog.setOnDismissListener(dialog -> isShow = false);
    }
}
