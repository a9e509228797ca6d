/*
 * Builds, on each tap of the host view, a modal panel for one pet: a title, the pet's attribute
 * view, and four buttons that open nested dialogs for detailed attributes, skills, equipment and
 * awakening. The equipment dialog pairs the player's inventory list with the pet's equipment
 * slots. Tapping either side opens an item dialog whose buttons move items between
 * GameData.playerSave and pet.equipments, or spend money and materials to enhance or imbue an
 * equipped item. All dialogs share the pet, the player save and fightView, which is redrawn after
 * equipping and unequipping so it shows the new slots.
 */
package com.zalbevio.pet;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

/**
 * One instance is the click listener for a view. Each tap calls onClick, which rebuilds every
 * child view from scratch, so each opening reads the pet's current state rather than a cached
 * copy.
 */
public class PetDialog implements View.OnClickListener {
    /**
     * The hosting activity. It supplies the context for every view, the screen width used for all
     * text sizes, and setLW, which sizes and places each child.
     */
    MainActivity self;
    SavePet pet;
    /**
     * Dialog for the top-level panel. Its isShow flag is what onClick tests to avoid stacking a
     * second copy.
     */
    ShowMenu showMenu;
    /**
     * Redrawn after every equip and unequip tap so that it picks up the changed pet.equipments.
     */
    View fightView;
    /**
     * Used only by being passed to AttributeUI in the detailed attribute dialog.
     */
    int petIndex;
    PetDialog(MainActivity self,SavePet pet,View fightView,int petIndex)
    {
        // Created once per listener, not per tap, so the isShow guard in onClick covers every tap
        // on the same view.
        this.showMenu=new ShowMenu(self);
        this.self=self;
        this.pet=pet;
        this.fightView=fightView;
        this.petIndex=petIndex;
    }
    @Override
    public void onClick(View view) {
        // Returns early while the panel is already showing, so a double tap cannot open a second
        // panel over the first.
        if(showMenu.isShow)return;
        // The same drawable instance backs this title and the title of the detailed attribute
        // dialog.
        Drawable drawable= GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63);
        // The dialog is shown and sized first. Its content is attached only at the end of the
        // method, after the whole view tree and all listeners have been built.
        showMenu.show();
        showMenu.setDialogSizewithWidth(0.8,1.15);
        LinearLayout linearLayout=new LinearLayout(self.getBaseContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView=new TextView(self.getBaseContext());
        linearLayout.addView(textView);
        self.setLW(textView,0.8f,0.08f,0,0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setBackground(drawable);
        textView.setTypeface(GameData.font);
        // Sizes are raw pixels taken as a fraction of the screen width. For example, 0.06 of a
        // 1080-pixel width gives 64.8 px, so titles scale with the device.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
        textView.setText("灵兽属性");
        PetAttributeUI petAttributeUI=new PetAttributeUI(self,pet);
        linearLayout.addView(petAttributeUI);
        self.setLW(petAttributeUI,0.8f,0.99f,0,0);
        // Uses LinearLayout's default horizontal orientation, so the four buttons below sit side
        // by side in one row.
        LinearLayout buttonGroup = new LinearLayout(self.getBaseContext());
        linearLayout.addView(buttonGroup);
        // One drawable instance is set as the background of all four buttons.
        Drawable btnBG = GameData.getTAGDrawable(self, 0.015f, 0.004f, 0xFF8D6E63);
        TextView btn1=new TextView(self.getBaseContext());
        buttonGroup.addView(btn1);
        self.setLW(btn1,0.18f,0.06f,0.016f,0.01f);
        btn1.setBackground(btnBG);
        btn1.setTextColor(Color.BLACK);
        btn1.setGravity(Gravity.CENTER);
        btn1.setTypeface(GameData.font);
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.036f);
        btn1.setText("详细属性");
        btn1.setOnTouchListener(new ButtonOnTouch());
        // Created once per panel opening, outside the click lambda. Repeated taps re-show this
        // same dialog and replace its content with a freshly built AttributeUI.
        ShowMenu attributeMenu=new ShowMenu(self);
        btn1.setOnClickListener(v->{
            attributeMenu.show();
            attributeMenu.setDialogSizewithWidth(0.8,1.15);
            LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            TextView textView1=new TextView(self.getBaseContext());
            linearLayout1.addView(textView1);
            self.setLW(textView1,0.8f,0.08f,0,0);
            textView1.setBackground(drawable);
            textView1.setTypeface(GameData.font);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.BLACK);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
            textView1.setText("详细属性");
            AttributeUI attributeUI=new AttributeUI(self,pet,petIndex);
            linearLayout1.addView(attributeUI);
            self.setLW(attributeUI,0.8f,1.07f,0,0);
            // The content is replaced on every tap, so the attributes shown reflect the pet at the
            // moment of the tap.
            attributeMenu.dialog.setContentView(linearLayout1);
        });
        TextView btn2=new TextView(self.getBaseContext());
        buttonGroup.addView(btn2);
        self.setLW(btn2,0.18f,0.06f,0.016f,0.01f);
        btn2.setBackground(btnBG);
        btn2.setTextColor(Color.BLACK);
        btn2.setGravity(Gravity.CENTER);
        btn2.setTypeface(GameData.font);
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.036f);
        btn2.setText("技能列表");
        btn2.setOnTouchListener(new ButtonOnTouch());
        // The equipment button below also shows its content through this same ShowMenu object,
        // with its own size and layout.
        ShowMenu skillMenu=new ShowMenu(self);
        btn2.setOnClickListener(v->{
            skillMenu.show();
            skillMenu.setDialogSizewithWidth(0.8,0.78f);
            LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
            linearLayout1.setOrientation(LinearLayout.VERTICAL);
            TextView textView1=new TextView(self.getBaseContext());
            linearLayout1.addView(textView1);
            self.setLW(textView1,0.8f,0.08f,0,0);
            textView1.setBackground(GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63));
            textView1.setTypeface(GameData.font);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.BLACK);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
            textView1.setText("技能列表");
            // A ScrollView takes a single direct child, so the skill view goes inside an inner
            // LinearLayout that can grow past the 0.7 visible height.
            ScrollView scrollView1=new ScrollView(self.getBaseContext());
            linearLayout1.addView(scrollView1);
            self.setLW(scrollView1,0.8f,0.7f,0,0);
            LinearLayout linearLayout2=new LinearLayout(self.getBaseContext());
            scrollView1.addView(linearLayout2);
            PetSkillListUI skillListUI=new PetSkillListUI(self,pet);
            linearLayout2.addView(skillListUI);
            self.setLW(skillListUI,0.8f,0.1f,0,0);
            skillMenu.dialog.setContentView(linearLayout1);
        });
        TextView btn3=new TextView(self.getBaseContext());
        buttonGroup.addView(btn3);
        self.setLW(btn3,0.18f,0.06f,0.016f,0.01f);
        btn3.setBackground(btnBG);
        btn3.setTextColor(Color.BLACK);
        btn3.setGravity(Gravity.CENTER);
        btn3.setTypeface(GameData.font);
        btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.036f);
        btn3.setText("装备列表");
        btn3.setOnTouchListener(new ButtonOnTouch());
        // Equipment dialog. It holds the pet's slot view on top and the player's scrollable
        // inventory below. Taps on either side open an item dialog with different actions.
        btn3.setOnClickListener(view1 -> {
            skillMenu.show();
            skillMenu.setDialogSizewithWidth(0.8,0.8);
            LinearLayout equipmentLayout=new LinearLayout(self.getBaseContext());
            equipmentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView1=new TextView(self.getBaseContext());
            equipmentLayout.addView(textView1);
            self.setLW(textView1,0.8f,0.08f,0,0);
            textView1.setBackground(GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63));
            textView1.setTypeface(GameData.font);
            textView1.setGravity(Gravity.CENTER);
            textView1.setTextColor(Color.BLACK);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
            textView1.setText("装备列表");
            // Gets pet.equipments directly. The handlers below write to that array and then
            // invalidate this view to redraw the slots.
            PetEquipmentUI equipmentUI=new PetEquipmentUI(self,pet.equipments);
            equipmentLayout.addView(equipmentUI);
            self.setLW(equipmentUI,0.8f,0.4f,0,0.01f);
            ScrollView scrollView1=new ScrollView(self.getBaseContext());
            equipmentLayout.addView(scrollView1);
            // Lists GameData.playerSave.items inside scrollView1. The lambda is the item-tap
            // callback, receiving the tapped list as itemListBox and the chosen item as item1.
            ItemListUI itemListUI=new ItemListUI(self,5,0,4,self.width*0.14f,self.width*0.1f/6,scrollView1, GameData.playerSave.items,(itemListBox, item1) -> {
                Drawable drawable1=GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63);
                ShowMenu itemInfoMenu=new ShowMenu(self);
                itemInfoMenu.show();
                // The dialog is taller for types below 5. For example, type 3 gets height 1 and
                // type 5 gets 0.6.
                itemInfoMenu.setDialogSizewithWidth(0.6,item1.getType()<5?1:0.6);
                LinearLayout linearLayout2=new LinearLayout(self.getBaseContext());
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                TextView textView2=new TextView(self.getBaseContext());
                linearLayout2.addView(textView2);
                self.setLW(textView2,0.6f,0.08f,0,0);
                textView2.setBackground(GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63));
                textView2.setTypeface(GameData.font);
                textView2.setGravity(Gravity.CENTER);
                textView2.setTextColor(Color.BLACK);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
                textView2.setText("装备信息");
                ItemUI itemUI=new ItemUI(self,item1,pet);
                linearLayout2.addView(itemUI);
                self.setLW(itemUI,0.6f,0.84f,0,0);
                LinearLayout buttonGroup1=new LinearLayout(self.getBaseContext());
                linearLayout2.addView(buttonGroup1);
                TextView textView3=new TextView(self.getBaseContext());
                buttonGroup1.addView(textView3);
                // Equip button. On success it moves the item from the inventory into a pet slot,
                // returning any displaced item to the inventory.
                self.setLW(textView3,0.16f,0.05f,0.02f,0.015f);
                textView3.setTextColor(Color.BLACK);
                textView3.setGravity(Gravity.CENTER);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                textView3.setBackground(drawable1);
                textView3.setTypeface(GameData.font);
                textView3.setText("装备");
                textView3.setOnTouchListener(new ButtonOnTouch());
                textView3.setOnClickListener(view2 -> {
                    // Level gate: the pet's level must be at least (item level + 1) × 20 − 1. Item
                    // level 0 needs 19 and level 2 needs 59. Below that nothing happens except the
                    // fightView redraw, and the info dialog stays open.
                    if(pet.level.getValue()>=(item1.getLevel()+1)*20-1)
                    {
                        itemInfoMenu.dialog.dismiss();
                        // Types 0 to 3 each have one slot, at the index equal to the type.
                        if(item1.getType()<4)
                        {
                            if(pet.equipments[item1.getType()]==null)
                            {
                                // costItem runs before the slot is written. If it returns false,
                                // neither the slot nor the inventory views change.
                                if(GameData.playerSave.costItem(item1))
                                {
                                    pet.equipments[item1.getType()]=item1;
                                    ((ItemListUI)itemListBox).update();
                                    itemListBox.invalidate();
                                    equipmentUI.invalidate();
                                }
                            }
                            else {
                                // Swap order: the new item is taken from the inventory first. Only
                                // when that succeeds is the old item handed back through
                                // addEquipment and its slot overwritten.
                                if(GameData.playerSave.costItem(item1))
                                {
                                    GameData.playerSave.addEquipment(pet.equipments[item1.getType()]);
                                    pet.equipments[item1.getType()]=item1;
                                    ((ItemListUI)itemListBox).update();
                                    itemListBox.invalidate();
                                    equipmentUI.invalidate();
                                }
                            }
                        }
                        else if(item1.getType()==4){
                            // an item sharing a special with an equipped one replaces that one
                            if(GameData.items[item1.id.getValue()].special!=null&&(((pet.equipments[4]!=null)&&GameData.items[pet.equipments[4].id.getValue()].special!=null&&GameData.items[pet.equipments[4].id.getValue()].special.getValue()==GameData.items[item1.id.getValue()].special.getValue())||(pet.equipments[5]!=null&&GameData.items[pet.equipments[5].id.getValue()].special!=null&&GameData.items[pet.equipments[5].id.getValue()].special.getValue()==GameData.items[item1.id.getValue()].special.getValue()))){
                                // Type 4 items share slots 4 and 5. When both equipped items carry
                                // the new item's special, slot 4 wins, because it is tested first.
                                // Each side is null-checked before its id indexes GameData.items.
                                if(pet.equipments[4]!=null&&GameData.items[pet.equipments[4].id.getValue()].special!=null&&GameData.items[pet.equipments[4].id.getValue()].special.getValue()==GameData.items[item1.id.getValue()].special.getValue()){
                                    if(GameData.playerSave.costItem(item1))
                                    {
                                        GameData.playerSave.addEquipment(pet.equipments[4]);
                                        pet.equipments[4]=item1;
                                        ((ItemListUI)itemListBox).update();
                                        itemListBox.invalidate();
                                        equipmentUI.invalidate();
                                    }
                                }else if(GameData.playerSave.costItem(item1))
                                {
                                    // Reached only when slot 4 did not match, so the outer
                                    // condition guarantees that slot 5 holds the item with the
                                    // same special.
                                    GameData.playerSave.addEquipment(pet.equipments[5]);
                                    pet.equipments[5]=item1;
                                    ((ItemListUI)itemListBox).update();
                                    itemListBox.invalidate();
                                    equipmentUI.invalidate();
                                }
                            }else if(pet.equipments[4]==null){
                                // No special matched: slot 4 is filled first, then slot 5. Nothing
                                // goes back to the inventory in these two cases.
                                if(GameData.playerSave.costItem(item1))
                                {
                                    pet.equipments[4]=item1;
                                    ((ItemListUI)itemListBox).update();
                                    itemListBox.invalidate();
                                    equipmentUI.invalidate();
                                }
                            }else if(pet.equipments[5]==null){
                                if(GameData.playerSave.costItem(item1))
                                {
                                    pet.equipments[5]=item1;
                                    ((ItemListUI)itemListBox).update();
                                    itemListBox.invalidate();
                                    equipmentUI.invalidate();
                                }
                            }else {
                                // Both slots are full and neither matched. The item with the lower
                                // getPoint() is returned and replaced, and on a tie slot 4 is
                                // replaced. For example, slot 4 at 30 and slot 5 at 50 fails this
                                // test, so slot 4 is replaced.
                                if(pet.equipments[4].getPoint()>pet.equipments[5].getPoint())
                                {
                                    if(GameData.playerSave.costItem(item1))
                                    {
                                        GameData.playerSave.addEquipment(pet.equipments[5]);
                                        pet.equipments[5]=item1;
                                        ((ItemListUI)itemListBox).update();
                                        itemListBox.invalidate();
                                        equipmentUI.invalidate();
                                    }
                                }
                                else {
                                    if(GameData.playerSave.costItem(item1))
                                    {
                                        GameData.playerSave.addEquipment(pet.equipments[4]);
                                        pet.equipments[4]=item1;
                                        ((ItemListUI)itemListBox).update();
                                        itemListBox.invalidate();
                                        equipmentUI.invalidate();
                                    }
                                }
                            }
                        }
                    }
                    // Runs on every tap: after a refused level check, after a failed costItem, and
                    // for types above 4, which no branch above handles.
                    fightView.invalidate();
                });
                TextView textView4=new TextView(self.getBaseContext());
                buttonGroup1.addView(textView4);
                self.setLW(textView4,0.16f,0.05f,0.24f,0.015f);
                textView4.setGravity(Gravity.CENTER);
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                textView4.setTextColor(Color.BLACK);
                textView4.setBackground(drawable1);
                textView4.setTypeface(GameData.font);
                textView4.setText("关闭");
                textView4.setOnTouchListener(new ButtonOnTouch());
                // Only closes the info dialog. The equipment dialog beneath stays open.
                textView4.setOnClickListener(view2 -> {
                    itemInfoMenu.dialog.dismiss();
                });
                itemInfoMenu.dialog.setContentView(linearLayout2);
            });
            // Tapping an equipped slot opens the same item dialog, but with enhance, imbue and
            // unequip buttons instead of equip. The dialog is built fresh on each tap.
            equipmentUI.itemClick=(itemListBox,item1)->{
                Drawable drawable1=GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63);
                ShowMenu itemInfoMenu=new ShowMenu(self);
                itemInfoMenu.show();
                itemInfoMenu.setDialogSizewithWidth(0.6,item1.getType()<5?1:0.6);
                LinearLayout linearLayout2=new LinearLayout(self.getBaseContext());
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                TextView textView2=new TextView(self.getBaseContext());
                linearLayout2.addView(textView2);
                self.setLW(textView2,0.6f,0.08f,0,0);
                textView2.setBackground(GameData.getTAGDrawable(self,0.02,0.004,0xFF8D6E63));
                textView2.setTypeface(GameData.font);
                textView2.setGravity(Gravity.CENTER);
                textView2.setTextColor(Color.BLACK);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.06f);
                textView2.setText("装备信息");
                ItemUI itemUI=new ItemUI(self,item1,pet);
                linearLayout2.addView(itemUI);
                self.setLW(itemUI,0.6f,0.84f,0,0);
                LinearLayout buttonGroup1=new LinearLayout(self.getBaseContext());
                linearLayout2.addView(buttonGroup1);
                TextView textView3=new TextView(self.getBaseContext());
                buttonGroup1.addView(textView3);
                self.setLW(textView3,0.12f,0.05f,0.02f,0.015f);
                textView3.setTextColor(Color.BLACK);
                textView3.setGravity(Gravity.CENTER);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                textView3.setBackground(drawable1);
                textView3.setTypeface(GameData.font);
                textView3.setText("强化");
                textView3.setOnTouchListener(new ButtonOnTouch());
                textView3.setOnClickListener(view2 -> {
                    // The cap of 10 is checked once when the panel opens. The enhance callback
                    // checks it again on every tap inside the panel.
                    if(item1.strong.getValue()<10) {
                        ShowMenu strongMenu = new ShowMenu(self);
                        strongMenu.show();
                        strongMenu.setDialogSizewithWidth(0.6, 1);
                        LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                        linearLayout1.setOrientation(LinearLayout.VERTICAL);
                        TextView textView4 = new TextView(self.getBaseContext());
                        linearLayout1.addView(textView4);
                        self.setLW(textView4, 0.6f, 0.08f, 0, 0);
                        textView4.setTypeface(GameData.font);
                        textView4.setGravity(Gravity.CENTER);
                        textView4.setTextColor(Color.BLACK);
                        textView4.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xFF8D6E63));
                        textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.06f);
                        textView4.setText("强化信息");
                        // Shown for item1 and redrawn after each successful enhancement.
                        EquipmentStrongUI equipmentStrongUI = new EquipmentStrongUI(self, item1);
                        linearLayout1.addView(equipmentStrongUI);
                        self.setLW(equipmentStrongUI, 0.6f, 0.84f, 0, 0);
                        LinearLayout linearLayout3 = new LinearLayout(self.getBaseContext());
                        linearLayout1.addView(linearLayout3);
                        TextView textView5 = new TextView(self.getBaseContext());
                        linearLayout3.addView(textView5);
                        self.setLW(textView5, 0.12f, 0.05f, 0.02f, 0.01f);
                        textView5.setGravity(Gravity.CENTER);
                        textView5.setTypeface(GameData.font);
                        textView5.setTextColor(Color.BLACK);
                        textView5.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xFF8D6E63));
                        textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
                        textView5.setText("强化");
                        textView5.setOnTouchListener(new ButtonOnTouch());
                        // The first callback re-checks the cap, because repeated taps while this
                        // panel is open keep raising strong. It returns true only when below 10,
                        // after taking the enhancement materials and money for the item's level;
                        // with too few of either it refuses and charges nothing.
                        textView5.setOnClickListener(new ProgressDialog(self, "强化中", "强化成功", () -> {
                            if (item1.strong.getValue() < 10) {
                                int money = GameData.playerSave.money.getValue();
                                // Both costs index a table by item level, so getLevel() must be a
                                // valid index into Function.strongMoney and
                                // Function.costStrongList.
                                int costMoney = Function.strongMoney[item1.getLevel()];
                                // The money test comes first, and || short-circuits, so costItem,
                                // which takes 3 of the level's material, runs only when the money
                                // is enough. If costItem then fails, the money is not touched
                                // either.
                                if (money < costMoney || !GameData.playerSave.costItem(Function.costStrongList[item1.getLevel()], 3)) {
                                    Toast.makeText(self, "材料或金钱不足", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                // Money is deducted only after the materials were taken. The role
                                // panel is then redrawn to show the new balance.
                                GameData.playerSave.money.add(-Function.strongMoney[item1.getLevel()]);
                                Home.roleLayout.invalidate();
                                return true;
                            } else {
                                Toast.makeText(self, "强化已达上限", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }, () -> {
                            // The second callback applies one enhancement level. When strong
                            // equals addLv, quality rises by one and item1.att is appended as an
                            // extra attribute row. The old rows are copied into an array one
                            // element longer.
                            if (item1.addLv == item1.strong.getValue()) {
                                item1.quality.add(1);
                                EncodeInt[][] encodeInts = new EncodeInt[item1.attribute.length + 1][];
                                System.arraycopy(item1.attribute, 0, encodeInts, 0, item1.attribute.length);
                                encodeInts[encodeInts.length - 1] = item1.att;
                                item1.attribute = encodeInts;
                            }
                            else if ((item1.addLv == -1) && (item1.quality.getValue() == 3) && Function.probability(100)) {
                                // With addLv at -1, quality exactly 3 and
                                // Function.probability(100) returning true, quality rises and a
                                // randomly rolled attribute row is appended instead.
                                item1.quality.add(1);
                                EncodeInt[][] encodeInts = new EncodeInt[item1.attribute.length + 1][];
                                System.arraycopy(item1.attribute, 0, encodeInts, 0, item1.attribute.length);
                                // One cap for each item level 0 to 3, indexed by getLevel(), so
                                // the level must be in that range when this branch runs.
                                int[] max={100,160,256,410};
                                Random random = new Random();
                                int index = random.nextInt(GameData.attributeTypes.length);
                                // The value is uniform over the range from 60% of the cap up to
                                // the cap. Level 1 gives min 96 and 96 + nextInt(65), which is 96
                                // to 160 inclusive. The type is any entry of
                                // GameData.attributeTypes.
                                int min=(int)(max[item1.getLevel()]*0.6f);
                                encodeInts[encodeInts.length - 1] = new EncodeInt[]{new EncodeInt(GameData.attributeTypes[index]), new EncodeInt(min+random.nextInt(max[item1.getLevel()]-min+1))};
                                item1.attribute=encodeInts;
                            }
                            // Runs on every applied enhancement, whether or not quality changed.
                            // ft grows by 400 to 1200 inclusive, from nextInt(801) + 400.
                            item1.strong.add(1);
                            item1.ft.add(new Random().nextInt(801)+400);
                            equipmentStrongUI.invalidate();
                            itemUI.invalidate();
                            // Here itemListBox is the equipment view passed to itemClick. It is
                            // redrawn together with both detail views to show the new level.
                            itemListBox.invalidate();
                            Toast.makeText(self, "强化成功", Toast.LENGTH_SHORT).show();
                        }));
                        TextView textView6 = new TextView(self.getBaseContext());
                        linearLayout3.addView(textView6);
                        self.setLW(textView6, 0.12f, 0.05f, 0.32f, 0.01f);
                        textView6.setGravity(Gravity.CENTER);
                        textView6.setTypeface(GameData.font);
                        textView6.setTextColor(Color.BLACK);
                        textView6.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xFF8D6E63));
                        textView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
                        textView6.setText("关闭");
                        textView6.setOnTouchListener(new ButtonOnTouch());
                        textView6.setOnClickListener(view4 -> {
                            strongMenu.dialog.dismiss();
                        });
                        strongMenu.dialog.setContentView(linearLayout1);
                    }else {
                        // The enhancement panel is not opened at all once strong has reached 10.
                        Toast.makeText(self,"强化等级已上限",Toast.LENGTH_SHORT).show();
                    }
                });
                TextView textView4=new TextView(self.getBaseContext());
                buttonGroup1.addView(textView4);
                self.setLW(textView4,0.12f,0.05f,0.1f,0.015f);
                textView4.setGravity(Gravity.CENTER);
                textView4.setTypeface(GameData.font);
                textView4.setTextColor(Color.BLACK);
                textView4.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                textView4.setText("铸灵");
                textView4.setOnTouchListener(new ButtonOnTouch());
                // Imbue dialog: a five-way element selector, a view of the item's imbue state, and
                // buttons to imbue or close.
                textView4.setOnClickListener(view3 -> {
                    ShowMenu magicMenu=new ShowMenu(self);
                    magicMenu.show();
                    magicMenu.setDialogSizewithWidth(0.6,1.08);
                    LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
                    linearLayout1.setOrientation(LinearLayout.VERTICAL);
                    TextView textView5=new TextView(self.getBaseContext());
                    linearLayout1.addView(textView5);
                    self.setLW(textView5,0.6f,0.08f,0,0);
                    textView5.setTypeface(GameData.font);
                    textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.05f);
                    textView5.setTextColor(Color.BLACK);
                    textView5.setGravity(Gravity.CENTER);
                    textView5.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                    textView5.setText("铸灵面板");
                    // Starts at element index 0. Each radio choice calls update with the chosen
                    // index and redraws the view.
                    MagicEquipmentUI magicEquipmentUI=new MagicEquipmentUI(self,item1,0);
                    RadioGroup radioGroup=new RadioGroup(self,new String[]{"金","木","水","火","土"},(index,name)->{
                        magicEquipmentUI.update(index);
                        magicEquipmentUI.invalidate();
                    });
                    linearLayout1.addView(radioGroup);
                    self.setLW(radioGroup,0.6f,0.06f,0,0.01f);
                    linearLayout1.addView(magicEquipmentUI);
                    self.setLW(magicEquipmentUI,0.6f,0.84f,0,0.01f);
                    LinearLayout buttonLayout=new LinearLayout(self.getBaseContext());
                    linearLayout1.addView(buttonLayout);
                    TextView textView6=new TextView(self.getBaseContext());
                    buttonLayout.addView(textView6);
                    self.setLW(textView6,0.16f,0.05f,0.02f,0.01f);
                    textView6.setTypeface(GameData.font);
                    textView6.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.028f);
                    textView6.setGravity(Gravity.CENTER);
                    textView6.setTextColor(Color.BLACK);
                    textView6.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                    textView6.setText("开始铸灵");
                    textView6.setOnTouchListener(new ButtonOnTouch());
                    textView6.setOnClickListener(new ProgressDialog(self,"铸灵中","铸灵完成",()->{
                        // Fills the first empty slot, from getMagicIndex(), with a new one of the
                        // selected type, after taking 5 of the displayed material and the money
                        // for the item's level. With all three filled, or too few materials or money,
                        // nothing is charged.
                        int mIndex=item1.getMagicIndex();
                        if(mIndex==-1){
                            Toast.makeText(self,"铸灵槽位已满",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        int money = GameData.playerSave.money.getValue();
                        int costMoney = Function.magicMoneyCost[item1.getLevel()];
                        // The material is the item held by magicEquipmentUI.itemDraw, 5 at a time.
                        // As when enhancing, the money test short-circuits, so no material is
                        // taken when money is short.
                        if(money<costMoney||!GameData.playerSave.costItem(magicEquipmentUI.itemDraw.item.id.getValue(), 5)){
                            Toast.makeText(self,"材料或金钱不足",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // magicEquipmentUI.type is read at tap time, after any update() from the
                        // radio group. The slot is written before the money is deducted, and both
                        // happen only after costItem succeeded.
                        item1.magicList[mIndex] = item1.onCreateMagic(magicEquipmentUI.type);
                        GameData.playerSave.money.add(-Function.magicMoneyCost[item1.getLevel()]);
                        // Redraws the role panel so it shows the reduced money, matching the
                        // enhance callback.
                        Home.roleLayout.invalidate();
                        return true;
                    },magicEquipmentUI::invalidate));
                    TextView textView7=new TextView(self.getBaseContext());
                    buttonLayout.addView(textView7);
                    self.setLW(textView7,0.16f,0.05f,0.24f,0.01f);
                    textView7.setTypeface(GameData.font);
                    textView7.setGravity(Gravity.CENTER);
                    textView7.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.028f);
                    textView7.setTextColor(Color.BLACK);
                    textView7.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                    textView7.setText("关闭铸灵");
                    textView7.setOnTouchListener(new ButtonOnTouch());
                    textView7.setOnClickListener(view4->{
                        magicMenu.dialog.dismiss();
                    });
                    // Content attached last, after the selector, the imbue view and both buttons
                    // exist.
                    magicMenu.dialog.setContentView(linearLayout1);
                });
                TextView textView5=new TextView(self.getBaseContext());
                buttonGroup1.addView(textView5);
                self.setLW(textView5,0.12f,0.05f,0.1f,0.015f);
                textView5.setGravity(Gravity.CENTER);
                textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                textView5.setTextColor(Color.BLACK);
                textView5.setBackground(drawable1);
                textView5.setTypeface(GameData.font);
                // Unequip button: it returns the equipped item to the inventory when the pet
                // allows it.
                textView5.setText("卸下");
                textView5.setOnTouchListener(new ButtonOnTouch());
                textView5.setOnClickListener(view2 -> {
                    itemInfoMenu.dialog.dismiss();
                    // The info dialog closes first. Only when removeEquipment returns true is the
                    // item added back to the inventory and the views refreshed.
                    if(pet.removeEquipment(item1))
                    {
                        GameData.playerSave.addEquipment(item1);
                        itemListBox.invalidate();
                        // itemListUI is the inventory list from the enclosing equipment dialog. It
                        // is rebuilt so the returned item appears there.
                        itemListUI.update();
                        itemListUI.invalidate();
                        fightView.invalidate();
                    }
                });
                itemInfoMenu.dialog.setContentView(linearLayout2);
            };
            // Equipment dialog content is set after both the inventory callback and
            // equipmentUI.itemClick have been wired.
            skillMenu.dialog.setContentView(equipmentLayout);
        });
        TextView btn4=new TextView(self.getBaseContext());
        buttonGroup.addView(btn4);
        self.setLW(btn4,0.18f,0.06f,0.016f,0.01f);
        btn4.setBackground(btnBG);
        btn4.setTextColor(Color.BLACK);
        btn4.setGravity(Gravity.CENTER);
        btn4.setTypeface(GameData.font);
        btn4.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.036f);
        btn4.setText("灵宠觉醒");
        btn4.setOnTouchListener(new ButtonOnTouch());
        btn4.setOnClickListener(view1 -> {
            // Awakening needs getPerfect() of at least 80 and a level of 99 or more. Otherwise
            // only a toast is shown and no dialog opens.
            if(pet.getPerfect()>=80&&pet.level.getValue()>=99)
            {
                // This local showMenu shadows the field, so the panel's own dialog and its isShow
                // guard are left untouched.
                ShowMenu showMenu=new ShowMenu(self);
                showMenu.show();
                showMenu.setDialogSizewithWidth(0.8,1.14);
                LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
                linearLayout1.setOrientation(LinearLayout.VERTICAL);
                TextView textView1=new TextView(self.getBaseContext());
                linearLayout1.addView(textView1);
                self.setLW(textView1,0.8f,0.08f,0,0);
                textView1.setTypeface(GameData.font);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.05f);
                textView1.setTextColor(Color.BLACK);
                textView1.setGravity(Gravity.CENTER);
                textView1.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                textView1.setText("灵宠觉醒");
                FullUI fullUI=new FullUI(self,pet);
                linearLayout1.addView(fullUI);
                self.setLW(fullUI,0.8f,1.06f,0,0);
                showMenu.dialog.setContentView(linearLayout1);
            }
            else {
                Toast.makeText(self,"等级达到100级的绝世资质灵宠才可觉醒",Toast.LENGTH_SHORT).show();
            }
        });
        // Attached last, so the panel appears only with its title, attribute view and all four
        // wired buttons in place.
        showMenu.dialog.setContentView(linearLayout);
    }
}
