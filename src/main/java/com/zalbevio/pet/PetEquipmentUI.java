package com.zalbevio.pet;

import android.view.View;

public class PetEquipmentUI extends View {
    ItemClick itemClick;

    PetEquipmentUI(MainActivity self, SaveItem[] equipments) {
        super(self.getBaseContext());
    }
}
