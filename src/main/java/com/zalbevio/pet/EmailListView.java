package com.zalbevio.pet;

import android.view.View;

public class EmailListView extends View {
    EmailListView(MainActivity self) {
        super(self.getBaseContext());
    }
}
