/*
 * Builds a pet screen, shown inside a dialog, as a vertical stack. The stack holds a title, the
 * FightPet panel for team fightId, a row with a label and a team-switch button, the TeamUI, and a
 * bottom row that opens the pet storage or closes the dialog. Switching team writes the choice to
 * playerSave, points both panels at it and saves. The storage view lists pets, each with a menu to
 * view or release it. Releasing compacts the pets array and, for pets above level 19, turns 60% of
 * their total experience into items added to the save.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PetUI extends LinearLayout {
    public PetUI(MainActivity self, int fightId, Dialog dialog) {
        super(self.getBaseContext());
        // d is one drawable shared as the background of several views, including the storage
        // title.
        Drawable d = GameData.getTAGDrawable(self, 0.02, 0.006, 0xff8d6e63);
        setOrientation(LinearLayout.VERTICAL);
        {
            TextView textView = new TextView(self.getBaseContext());
            addView(textView);
            self.setLW(textView, 0.8f, 0.12f, 0, 0);
            textView.setBackground(GameData.getTAGDrawable(self, 0.03, 0.006, 0xff8d6e63));
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(GameData.font);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.06f);
            textView.setGravity(Gravity.CENTER);
            textView.setText("灵兽列表");
        }
        {
            FightPet fightPet = new FightPet(self, fightId);
            addView(fightPet);
            self.setLW(fightPet, 0.74f, 0.6f, 0.03f, 0.01f);
            {
                LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
                addView(linearLayout);
                {
                    TextView textView = new TextView(self.getBaseContext());
                    linearLayout.addView(textView);
                    textView.setBackground(d);
                    self.setLW(textView, 0.24f, 0.06f, 0.04f, 0.03f);
                    textView.setTypeface(GameData.font);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("五行阵法");
                }
                // teamUI is built before the switch button so the button's handler can capture it.
                // It is added to the layout only after that button's row, which places it below
                // the row.
                TeamUI teamUI = new TeamUI(self, fightId);
                {
                    TextView textView = new TextView(self.getBaseContext());
                    linearLayout.addView(textView);
                    textView.setBackground(d);
                    self.setLW(textView, 0.24f, 0.06f, 0.24f, 0.03f);
                    textView.setTypeface(GameData.font);
                    textView.setTextColor(Color.BLACK);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("切换队伍");
                    textView.setOnTouchListener(new ButtonOnTouch());
                    textView.setOnClickListener(v -> {
                        int[] xy = new int[2];
                        v.getLocationInWindow(xy);
                        // The chosen index i, 0 to 5 for the six choices, becomes the active team
                        // id in the save and in both panels. Each pet slot in fightPet then
                        // reloads from the save.
                        new PopButton(self, new String[]{"队伍1", "队伍2", "队伍3", "队伍4", "队伍5", "队伍6"}, (i, s) -> {
                            GameData.playerSave.fightId.set(i);
                            teamUI.fightId = i;
                            teamUI.invalidate();
                            fightPet.fightId = i;
                            for (int j = 0; j < fightPet.petDraws.length; j++) {
                                fightPet.petDraws[j].pet = GameData.playerSave.getFightPetWithIndex(j);
                            }
                            fightPet.invalidate();
                            // Saves only after every view has been pointed at the new team.
                            self.save();
                        }).showAtLocation(v, Gravity.NO_GRAVITY, xy[0], xy[1]);
                    });
                }
                addView(teamUI);
                self.setLW(teamUI, 0.76f, 0.4f, 0.02f, 0.01f);
                // Gives fightPet a callback that redraws teamUI.
                fightPet.runnable = () -> teamUI.invalidate();
            }
        }
        {
            LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
            addView(linearLayout);
            Drawable d1 = GameData.getTAGDrawable(self, 0.01, 0.004, 0xff8d6e63);
            {
                TextView textView = new TextView(self.getBaseContext());
                linearLayout.addView(textView);
                self.setLW(textView, 0.16f, 0.05f, 0.02f, 0.012f);
                textView.setBackground(d1);
                textView.setTypeface(GameData.font);
                textView.setTextColor(Color.BLACK);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.03f);
                textView.setText("魂兽仓库");
                textView.setOnTouchListener(new ButtonOnTouch());
                textView.setOnClickListener(view -> {
                    // The menu is shown before its size and content are set.
                    ShowMenu menu = new ShowMenu(self);
                    menu.show();
                    menu.setDialogSizewithWidth(0.8, 0.88);
                    LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);
                    {
                        TextView titleView = new TextView(self.getBaseContext());
                        linearLayout1.addView(titleView);
                        self.setLW(titleView, 0.8f, 0.08f, 0, 0);
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.05f);
                        titleView.setTypeface(GameData.font);
                        titleView.setGravity(Gravity.CENTER);
                        titleView.setTextColor(Color.BLACK);
                        titleView.setBackground(d);
                        titleView.setText("魂兽仓库");
                    }
                    {
                        ScrollView scrollView = new ScrollView(self.getBaseContext());
                        linearLayout1.addView(scrollView);
                        // Tapping a pet in the list opens a two-option pop-up at the tap point.
                        // The first option opens PetDialog; the second asks for confirmation
                        // before releasing the pet.
                        PetListView petListView = new PetListView(self, (v, x, y, pet) -> new PopButton(self, new String[]{"查看", "放生"}, new View.OnClickListener[]{new PetDialog(self, pet, v, -1), view1 -> new SelectDialog(self, 0.4f, 0.6f, 0.08f, "提示", "放生20级以上宠物后（不包括20级），将会把60%的经验转换为经验丹，是否继续？", () -> {
                            // The level is read before removal because the conversion below needs
                            // it.
                            int level = pet.level.getValue();
                            for (int i = 0; i < GameData.playerSave.pets.length; i++) {
                                // Matches by identity, not by equals.
                                if (GameData.playerSave.pets[i] == pet) {
                                    GameData.playerSave.pets[i] = null;
                                    // Shifts every later pet one slot left and then nulls the last
                                    // slot, so pets stay packed at the front with nulls at the
                                    // end. This moves i to the end, and the handler returns right
                                    // after.
                                    while (i < GameData.playerSave.pets.length - 1) {
                                        GameData.playerSave.pets[i] = GameData.playerSave.pets[i + 1];
                                        i++;
                                    }
                                    GameData.playerSave.pets[GameData.playerSave.pets.length - 1] = null;
                                    // Only pets above level 19 convert experience; lower levels
                                    // are simply removed.
                                    if (level > 19) {
                                        int exp = pet.exp.getValue();
                                        level -= 1;
                                        // Total experience is the current exp plus petMaxExp for
                                        // every level below the current one. At level 20 this adds
                                        // entries 19 down to 0.
                                        while (level >= 0) {
                                            exp += GameData.petMaxExp[level];
                                            level -= 1;
                                        }
                                        // The compound assignment truncates back to int, so 1001
                                        // becomes 600.
                                        exp *= 0.6f;
                                        // Greedy split into item amounts worth 125000, 25000, 5000
                                        // and 1000 exp each, largest first. For example, 140000
                                        // gives one of item 235 and three of item 233. A remainder
                                        // under 1000 yields nothing, and an item is only added
                                        // when its count is above zero.
                                        int shu = exp / (1000 * 5 * 5 * 5);
                                        ArrayList<SaveItem> saveItems = new ArrayList<>();
                                        if (shu > 0) {
                                            saveItems.add(new SaveItem(235, shu));
                                        }
                                        exp -= shu * (1000 * 5 * 5 * 5);
                                        shu = exp / (1000 * 5 * 5);
                                        if (shu > 0) {
                                            saveItems.add(new SaveItem(234, shu));
                                        }
                                        exp -= shu * (1000 * 5 * 5);
                                        shu = exp / (1000 * 5);
                                        if (shu > 0) {
                                            saveItems.add(new SaveItem(233, shu));
                                        }
                                        exp -= shu * (1000 * 5);
                                        shu = exp / (1000);
                                        if (shu > 0) {
                                            saveItems.add(new SaveItem(232, shu));
                                        }
                                        // Items are added to the save before save(), so they
                                        // persist together with the removal.
                                        for (SaveItem item : saveItems) {
                                            GameData.playerSave.addItem(item);
                                        }
                                        self.save();
                                        ((PetListView) v).update();
                                        v.invalidate();
                                        // Shows the granted items. Tapping one opens an info menu
                                        // whose height depends on whether the item's type is below
                                        // 5.
                                        new AddItemDialog(self, saveItems, (v1, item) -> {
                                            ShowMenu menu1 = new ShowMenu(self);
                                            menu1.show();
                                            menu1.setDialogSizewithWidth(0.6, item.getType() < 5 ? 1 : 0.6);
                                            LinearLayout linearLayout11 = new LinearLayout(self.getBaseContext());
                                            linearLayout11.setOrientation(LinearLayout.VERTICAL);
                                            {
                                                TextView textView1 = new TextView(self.getBaseContext());
                                                linearLayout11.addView(textView1);
                                                self.setLW(textView1, 0.6f, 0.08f, 0, 0);
                                                textView1.setGravity(Gravity.CENTER);
                                                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
                                                textView1.setTypeface(GameData.font);
                                                textView1.setTextColor(Color.BLACK);
                                                textView1.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
                                                textView1.setText("物品信息");
                                            }
                                            {
                                                ItemUI itemUI = new ItemUI(self, item, null);
                                                linearLayout11.addView(itemUI);
                                                self.setLW(itemUI, 0.6f, item.getType() < 5 ? 0.84f : 0.44f, 0, 0);
                                            }
                                            menu1.dialog.setContentView(linearLayout11);
                                        }).show();
                                    } else {
                                        self.save();
                                        ((PetListView) v).update();
                                        v.invalidate();
                                    }
                                    // Returning ends the search after the one match, so the toast
                                    // below only shows when no slot held this pet.
                                    return;
                                }
                            }
                            Toast.makeText(self, "该宠物不存在", Toast.LENGTH_SHORT).show();
                        }).show()}).showAtLocation(v, Gravity.NO_GRAVITY, x, y));
                        scrollView.addView(petListView);
                        // update fills the list before the list is set as the menu's content.
                        petListView.update();
                        menu.dialog.setContentView(linearLayout1);
                    }
                });
            }
            {
                TextView textView = new TextView(self.getBaseContext());
                linearLayout.addView(textView);
                self.setLW(textView, 0.16f, 0.05f, 0.44f, 0.012f);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.03f);
                textView.setTypeface(GameData.font);
                textView.setBackground(d1);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.BLACK);
                textView.setText("关闭界面");
                textView.setOnTouchListener(new ButtonOnTouch());
                // Dismisses the dialog passed into the constructor.
                textView.setOnClickListener(view -> dialog.dismiss());
            }
        }
    }
}
