package com.zalbevio.pet;

import android.view.View;

public class SendView extends View {
    SendView(MainActivity self, View[] views) {
        super(self.getBaseContext());
    }

    void update() {
    }
}
