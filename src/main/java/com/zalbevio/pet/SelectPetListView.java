package com.zalbevio.pet;

import android.view.View;

public class SelectPetListView extends View {
    SelectPetListView(MainActivity self, EncodeInt[] ids) {
        super(self.getBaseContext());
    }

    void update() {
    }

    int getPetId() {
        return -1;
    }
}
