package com.zalbevio.pet;

import android.view.View;

/**
 * Forwards a click to home.showSynthesisDialog with the captured values. The clicked
 * view is passed last, apart from the stored view.
 */
public final class HomeBarClickListener implements View.OnClickListener {
    public final Home home;
    public final SelectBarView barView;
    public final SaveItem item;
    public final View view;
    public final ShowMenu menu;
    public final MainActivity activity;

    public HomeBarClickListener(Home home, SelectBarView barView, SaveItem item, View view, ShowMenu menu, MainActivity activity) {
        this.home = home;
        this.barView = barView;
        this.item = item;
        this.view = view;
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        home.showSynthesisDialog(barView, item, this.view, menu, activity, view);
    }
}
