package com.zalbevio.pet;

import android.view.View;

public class PetListView extends View {
    interface PetClick {
        void onClick(View v, int x, int y, SavePet pet);
    }

    PetListView(MainActivity self, PetClick click) {
        super(self.getBaseContext());
    }

    void update() {
    }
}
