package com.zalbevio.pet;

import android.view.View;

public class SelectBarView extends View {
    PriceView priceView;

    SelectBarView(MainActivity self, int max) {
        this(self, 1, max);
    }

    SelectBarView(MainActivity self, int min, int max) {
        super(self.getBaseContext());
    }

    int getNumber() {
        return 1;
    }
}
