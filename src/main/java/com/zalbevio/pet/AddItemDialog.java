/*
 * Shows a dialog with a title bar, a scrollable ItemListUI grid of the given items and a 确定 button
 * that dismisses it. The grid's measured height sets the scroll view's height, capped at 0.9
 * screen widths. That same height plus 0.16 for the two bars sizes the dialog, so a short list
 * gives a short dialog.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows items the player has just been given; the caller has already added them to the save.
 * Tapping an item hands it to click.
 */
public class AddItemDialog extends ShowMenu {
    ArrayList<SaveItem> items;
    ItemClick click;

    /**
     * Without a handler, tapping an item does nothing.
     */
    AddItemDialog(MainActivity self, ArrayList<SaveItem> items) {
        this(self, items, (v, item) -> {
        });
    }

    AddItemDialog(MainActivity self, ArrayList<SaveItem> items, ItemClick click) {
        super(self);
        this.items = items;
        this.click = click;
    }

    @Override
    public Dialog show() {
        super.show();
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = Function.getDialogBar(self, "获得物品");
        layout.addView(title);
        self.setLW(title, 0.8f, 0.08f, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.05f);
        ScrollView scrollView = new ScrollView(self.getBaseContext());
        layout.addView(scrollView);
        // Five 0.14 cells and six gaps fill the 0.8 width; a long list scrolls.
        ItemListUI list = new ItemListUI(self, 5, 0, 100, 0.14f * self.width, self.width * 0.1f / 6, scrollView, items, click);
        // list.height is in pixels, so dividing by width gives screen widths. A grid 0.5w tall
        // keeps 0.5, while one 1.2w tall is capped at 0.9 and scrolls inside the view.
        float listHeight = Math.min((float) list.height / self.width, 0.9f);
        self.setLW(scrollView, 0.8f, listHeight, 0, 0);
        TextView confirm = Function.getDialogBar(self, "确定");
        layout.addView(confirm);
        self.setLW(confirm, 0.2f, 0.06f, 0.3f, 0.01f);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
        confirm.setOnTouchListener(new ButtonOnTouch());
        confirm.setOnClickListener(v -> dialog.dismiss());
        // The 0.16 leaves room for the title and 确定 bars around the list.
        setDialogSizewithWidth(0.8, 0.16 + listHeight);
        dialog.setContentView(layout);
        return dialog;
    }
}
