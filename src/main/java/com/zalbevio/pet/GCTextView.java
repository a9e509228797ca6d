package com.zalbevio.pet;

import android.view.View;

public class GCTextView extends View {
    GCTextView(MainActivity self, String text) {
        super(self.getBaseContext());
    }

    void setCheck(boolean check) {
    }
}
