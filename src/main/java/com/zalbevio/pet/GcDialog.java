/*
 * Shows a bulk break-down dialog for the inventory list: the player toggles any of four colors,
 * and confirming removes each unlocked item of type below 5 whose quality is selected from
 * playerSave.items, converting it into reward items. Rewards are merged by id through addItem and
 * added to the save. The list view is then refreshed, the save written, and an AddItemDialog lists
 * what was gained; tapping an entry opens an info dialog. The toggle state is a local array shared
 * by the toggle listeners and the confirm listener.
 */
package com.zalbevio.pet;

import static com.zalbevio.pet.GameData.font;
import static com.zalbevio.pet.GameData.getTAGDrawable;
import static com.zalbevio.pet.GameData.playerSave;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class GcDialog extends ShowMenu implements View.OnClickListener {
    ItemListUI itemListUI;
    GcDialog(MainActivity self, ItemListUI itemListUI) {
        super(self);
        this.itemListUI = itemListUI;
    }
    /**
     * Keeps one entry per id by raising an existing entry's count in place or else appending a new
     * one; two rewards of id 201 with counts 2 and 3 leave one entry of 5.
     */
    public void addItem(ArrayList<SaveItem> items, int id, int num) {
        for (SaveItem item : items) {
            if (item.id.getValue() == id) {
                item.number.add(num);
                return;
            }
        }
        items.add(new SaveItem(id, num));
    }
    @Override
    public void onClick(View button) {
        show();
        setDialogSizewithWidth(0.8, 0.4);
        LinearLayout ll = new LinearLayout(self.getBaseContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv1 = new TextView(self.getBaseContext());
        ll.addView(tv1);
        self.setLW(tv1, 0.8f, 0.08f, 0, 0);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
        tv1.setTypeface(font);
        tv1.setTextColor(0xff000000);
        tv1.setBackground(getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
        tv1.setText("一键分解");
        TextView tv2 = new TextView(self.getBaseContext());
        ll.addView(tv2);
        self.setLW(tv2, 0.76f, 0.05f, 0.02f, 0.01f);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
        tv2.setTypeface(font);
        tv2.setTextColor(0xff000000);
        tv2.setText("*选中装备颜色将会被分解，锁定装备将会被忽略");
        LinearLayout ll1 = new LinearLayout(self.getBaseContext());
        ll.addView(ll1);
        self.setLW(ll1, 0.8f, 0.08f, 0, 0.01f);
        String[] colors = {"绿色", "蓝色", "紫色", "橙色"};
        // Indexed by an item's quality value; only indices 0 to 3 have toggles, so quality 4 is
        // never selected.
        boolean[] selected = new boolean[5];
        for (int i = 0; i < colors.length; ++i) {
            GCTextView tv = new GCTextView(self, colors[i]);
            ll1.addView(tv);
            self.setLW(tv, 0.16f, 0.06f, 0.16f / 6, 0.01f);
            tv.setCheck(selected[i]);
            // Copies the loop index into an effectively final variable so each listener flips its
            // own entry.
            int j = i;
            tv.setOnClickListener(v -> {
                selected[j] = !selected[j];
                tv.setCheck(selected[j]);
            });
        }
        LinearLayout ll2 = new LinearLayout(self.getBaseContext());
        ll.addView(ll2);
        self.setLW(ll2, 0.8f, 0.06f, 0, 0.1f);
        TextView tv4 = new TextView(self.getBaseContext());
        ll2.addView(tv4);
        self.setLW(tv4, 0.16f, 0.06f, 0.02f, 0);
        tv4.setTypeface(font);
        tv4.setTextColor(0xff000000);
        tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
        tv4.setBackground(getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
        tv4.setGravity(Gravity.CENTER);
        tv4.setText("分解");
        tv4.setOnTouchListener(new ButtonOnTouch());
        tv4.setOnClickListener((v -> {
            dialog.dismiss();
            // The item's level picks the reward id and its quality picks the count; level 2 with
            // quality 1 yields two of id 202.
            int[] id = new int[]{200, 201, 202, 203, 204};
            int[] n = new int[]{1, 2, 3, 5, 8};
            ArrayList<SaveItem> items = new ArrayList<>();
            for (int i = 0; i < playerSave.items.size(); ++i) {
                SaveItem item = playerSave.items.get(i);
                if (item.getType() < 5 && selected[item.quality.getValue()] && !item.lock)  {
                    playerSave.items.remove(i);
                    addItem(items, id[item.getLevel()], n[item.quality.getValue()]);
                    // Steps back after removal so the element that slid into this index is checked
                    // too.
                    --i;
                }
            }
            // Adding after the merge means each reward id reaches the save once.
            for (SaveItem item : items) {
                playerSave.addItem(item);
            }
            itemListUI.update();
            itemListUI.invalidate();
            // Persists the inventory change before the result dialog appears.
            self.save();
            new AddItemDialog(self, items, (view, item) -> {
                ShowMenu sm = new ShowMenu(self);
                sm.show();
                // Items with type below 5 get a taller dialog and item view than other items.
                sm.setDialogSizewithWidth(0.6, item.getType() < 5 ? 1 : 0.6);
                LinearLayout l2 = new LinearLayout(self.getBaseContext());
                l2.setOrientation(LinearLayout.VERTICAL);
                TextView tv3 = new TextView(self.getBaseContext());
                l2.addView(tv3);
                self.setLW(tv3, 0.6f, 0.08f, 0, 0);
                tv3.setGravity(Gravity.CENTER);
                tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
                tv3.setTypeface(font);
                tv3.setTextColor(0xff000000);
                tv3.setBackground(getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
                tv3.setText("物品信息");
                ItemUI itemUI = new ItemUI(self, item, null);
                l2.addView(itemUI);
                self.setLW(itemUI, 0.6f, item.getType() < 5 ? 0.84f : 0.44f, 0, 0);
                sm.dialog.setContentView(l2);
            }).show();
        }));
        TextView tv3 = new TextView(self.getBaseContext());
        ll2.addView(tv3);
        self.setLW(tv3, 0.16f, 0.06f, 0.44f, 0);
        tv3.setTypeface(font);
        tv3.setTextColor(0xff000000);
        tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
        tv3.setBackground(getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
        tv3.setGravity(Gravity.CENTER);
        tv3.setText("关闭");
        tv3.setOnTouchListener(new ButtonOnTouch());
        tv3.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(ll);
    }
}
