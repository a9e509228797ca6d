package com.zalbevio.pet;

import android.view.View;

public class FightPet extends View {
    int fightId;
    PetDraw[] petDraws = new PetDraw[5];
    Runnable runnable;

    FightPet(MainActivity self, int fightId) {
        super(self.getBaseContext());
        this.fightId = fightId;
        for (int i = 0; i < petDraws.length; i++) {
            petDraws[i] = new PetDraw();
        }
    }

    static class PetDraw extends TextClick {
        SavePet pet;
    }
}
