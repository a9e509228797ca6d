package com.zalbevio.pet;

import android.view.View;

public class FullUI extends View {
    FullUI(MainActivity self, SavePet pet) {
        super(self.getBaseContext());
    }
}
