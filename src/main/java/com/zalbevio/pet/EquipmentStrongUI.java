package com.zalbevio.pet;

import android.view.View;

public class EquipmentStrongUI extends View {
    EquipmentStrongUI(MainActivity self, SaveItem item) {
        super(self.getBaseContext());
    }
}
