package com.zalbevio.pet;

import android.view.View;

public class TeamUI extends View {
    int fightId;

    TeamUI(MainActivity self, int fightId) {
        super(self.getBaseContext());
        this.fightId = fightId;
    }
}
