package com.zalbevio.pet;

import android.view.View;

public class TownDialog extends ShowMenu implements View.OnClickListener {
    TownDialog(MainActivity self) {
        super(self);
    }

    @Override
    public void onClick(View v) {
    }
}
