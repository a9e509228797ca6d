package com.zalbevio.pet;

import android.view.View;

public class SynItemView extends View {
    SynItemView(MainActivity self, int id, EncodeInt[] syn, int count) {
        super(self.getBaseContext());
    }
}
