package com.zalbevio.pet;

import android.view.View;

public class SelectItemList extends View {
    SelectItemList(MainActivity self, EncodeInt[] ids) {
        super(self.getBaseContext());
    }

    int getItemId() {
        return -1;
    }
}
