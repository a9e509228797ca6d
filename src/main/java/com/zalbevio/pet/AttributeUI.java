package com.zalbevio.pet;

import android.view.View;

public class AttributeUI extends View {
    AttributeUI(MainActivity self, SavePet pet, int petIndex) {
        super(self.getBaseContext());
    }
}
