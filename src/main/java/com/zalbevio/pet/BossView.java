package com.zalbevio.pet;

import android.app.Dialog;
import android.view.View;

public class BossView extends View {
    BossView(MainActivity self, Boss boss, Dialog dialog) {
        super(self.getBaseContext());
    }
}
