package com.zalbevio.pet;

import android.view.View;

public class MapView extends View {
    MapView(MainActivity self) {
        super(self.getBaseContext());
    }
}
