package com.zalbevio.pet;

public class BuffInfoDialog extends ShowMenu {
    BuffInfoDialog(MainActivity self, Buff buff) {
        super(self);
    }
}
