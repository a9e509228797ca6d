package com.zalbevio.pet;

import android.view.View;

/**
 * Forwards a click to home.confirmPetSelection with the values captured at
 * construction. The clicked view is passed last, apart from the stored view.
 */
public final class HomePetClickListener implements View.OnClickListener {
    public final Home home;
    public final SelectPetListView petView;
    public final SaveItem item;
    public final ShowMenu menu;
    public final int index;
    public final View view;
    public final ShowMenu parentMenu;

    public HomePetClickListener(Home home, SelectPetListView petView, SaveItem item, ShowMenu menu, int index, View view, ShowMenu parentMenu) {
        this.home = home;
        this.petView = petView;
        this.item = item;
        this.menu = menu;
        this.index = index;
        this.view = view;
        this.parentMenu = parentMenu;
    }

    @Override
    public final void onClick(View view) {
        home.confirmPetSelection(petView, item, menu, index, this.view, parentMenu, view);
    }
}
