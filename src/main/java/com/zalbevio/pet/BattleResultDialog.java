/*
 * Settles a finished battle and shows the result dialog. show() first applies rewards to the
 * player save: experience to each fight pet, money, and any items. It then refreshes the role
 * panel, saves, and only after that builds the layout. The layout has a title and, for a win, the
 * experience, money and optional crystal rows, a capture panel unless boss is set, and a clickable
 * drop list. A details button opens a statistics popup, and a confirm button dismisses the dialog
 * and runs runnable.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

//战斗结算对话框
public class BattleResultDialog extends ShowMenu {
    boolean result;//战斗结果
    int exp;//获得经验
    int money;//获得金钱
    int yuanbao;//获得灵晶
    ArrayList<BattleSprite> sprites;//战斗中的单位
    ArrayList<SaveItem> items;//获得的物品
    Runnable runnable;//关闭该页面的回调函数
    Boss boss;//需要判断是否是boss战斗
    /**
     * boss and runnable stay null unless assigned after construction; a null boss shows the
     * capture panel, and a null runnable makes confirm only dismiss the dialog.
     */
    BattleResultDialog(MainActivity m, ArrayList<BattleSprite> sprites,ArrayList<SaveItem> items, int exp,int money,int ybao, boolean result) {
        super(m);
        this.sprites = sprites;
        this.items = items;
        this.exp = exp;
        this.money = money;
        this.yuanbao = ybao;
        this.result = result;
    }

    @Override
    public Dialog show() {
        // Rewards are applied whether result is true or false; only the rows that are shown depend
        // on result.
        super.show();
        for(int id:GameData.playerSave.getFightPets()){          //给出战精灵增加经验
            SavePet p = GameData.playerSave.getPet(id);
            // Fight pet ids whose pet is missing from the save are skipped.
            if(p != null) p.addExp(exp,self);
        }
        GameData.playerSave.money.add(money);                   //增加金钱
        if(items != null)
            for(SaveItem i:items)
            GameData.playerSave.addItem(i);                     //增加物品
        Home.roleLayout.invalidate();                           //刷新玩家角色状态界面信息
        // Saving after all rewards are added stores them before any of the dialog is built.
        self.save();                                            //存档
        setDialogSizewithWidth(0.8, 0.8);  //对话框内容设置
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        //标题设置
        TextView textView = Function.getDialogBar(self, result ? "战斗结算" : "战斗失败");
        layout.addView(textView);
        self.setLW(textView, 0.8f, 0.08f, 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.06f);

        //战斗内容设置
        float co = 0.08f;
        if(result){
            //战斗成功
            //获得经验金钱灵晶
            LinearLayout takeLayout = new LinearLayout(self.getBaseContext());
            layout.addView(takeLayout);
            //获得经验
            TextView exp = new TextView(self.getBaseContext());
            takeLayout.addView(exp);
            self.setLW(exp, 0.3f, 0.06f, 0.02f, 0.01f);
            exp.setTypeface(GameData.font);
            exp.setTextColor(Color.BLACK);
            exp.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
            exp.setText("经验：" + this.exp);

            //获得金钱
            TextView money = new TextView(self.getBaseContext());
            takeLayout.addView(money);
            self.setLW(money, 0.3f, 0.06f, 0.16f, 0.01f);
            money.setTextColor(Color.BLACK);
            money.setTypeface(GameData.font);
            money.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
            money.setGravity(Gravity.END);
            money.setText("金钱：" + this.money);
            co = 0.15f;
            // The crystal row is added to the outer vertical layout, so it takes its own line
            // under the experience and money row.
            if(yuanbao > 0) {
                TextView yuanbao = new TextView(self.getBaseContext());
                layout.addView(yuanbao);
                self.setLW(yuanbao, 0.3f, 0.06f, 0.02f, 0.01f);
                yuanbao.setTypeface(GameData.font);
                yuanbao.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
                yuanbao.setTextColor(Color.BLACK);
                yuanbao.setText("灵晶：" + this.yuanbao);
                co = 0.22f;
            }
            //设置精灵捕捉
            if(boss == null) {
                TextView catchText = Function.getDialogBar(self, "灵宠捕捉");
                layout.addView(catchText);
                self.setLW(catchText, 0.2f, 0.05f, 0.02f, 0.01f);
                catchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.03f);
                CatchView catchView = new CatchView(self, sprites);
                layout.addView(catchView);
                self.setLW(catchView, 0.8f, 0.12f, 0, 0);
                co += 0.18f;
            }
            //设置物品掉落
            if(items != null && !items.isEmpty()) {
                TextView catchText = Function.getDialogBar(self, "物品掉落");
                layout.addView(catchText);
                self.setLW(catchText, 0.2f, 0.05f, 0.02f, 0.01f);
                catchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.03f);
                // Tapping a drop opens a separate popup describing that item; item types below 5
                // get a taller popup (1 instead of 0.6 of the width) and a taller item panel (0.84
                // instead of 0.44).
                ItemListUI itemListUI = new ItemListUI(self, 5, 0, 100, 0.14f * self.width, self.width * 0.1f / 6, layout, items, new ItemClick() {
                    @Override
                    public void onClick(View v, SaveItem i) {
                        //点击后显示物品情况
                        ShowMenu showMenu = new ShowMenu(self);
                        showMenu.show();
                        showMenu.setDialogSizewithWidth(0.6, i.getType() < 5 ? 1 : 0.6);
                        LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView title = new TextView(self.getBaseContext());
                        linearLayout.addView(title);
                        self.setLW(title,0.6f,0.08f,0,0);
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width * 0.04f);
                        title.setTypeface(GameData.font);
                        title.setTextColor(Color.BLACK);
                        title.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
                        title.setText("物品信息");
                        ItemUI ui = new ItemUI(self,i,null);
                        linearLayout.addView(ui);
                        self.setLW(ui,0.6f , i.getType() < 5 ? 0.84f : 0.44f,0,0);
                        showMenu.dialog.setContentView(linearLayout);
                    }
                });
                // The list's pixel height is divided by the activity width to turn it into the
                // same width fraction that co uses.
                co += 0.06f + itemListUI.height / self.width;
            }
        }
        LinearLayout buttonLayout = new LinearLayout(self.getBaseContext());
        layout.addView(buttonLayout);
        self.setLW(buttonLayout, 0.8f, 0.06f, 0.0f, 0.73f - co);
        Drawable button = Function.getButtonDrawable(self);
        //详情按钮
        TextView info = new TextView(self.getBaseContext());
        buttonLayout.addView(info);
        self.setLW(info, 0.14f, 0.06f, 0.02f, 0);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
        info.setTextColor(Color.BLACK);
        info.setTypeface(GameData.font);
        info.setGravity(Gravity.CENTER);
        info.setBackground(button);
        info.setText("详情");
        info.setOnTouchListener(new TextViewOnTouch());
        // The details popup pairs a three-way selector (damage dealt, damage taken, healing) with
        // a BattleResultUI; picking index n sets its type and invalidates it so it redraws that
        // statistic.
        info.setOnClickListener(v -> {
            ShowMenu showMenu = new ShowMenu(self);
            showMenu.show();
            showMenu.setDialogSizewithWidth(0.6,0.6);
            LinearLayout resultLayout = new LinearLayout(self.getBaseContext());
            resultLayout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(self.getBaseContext());
            resultLayout.addView(title);
            self.setLW(title,0.6f,0.08f,0,0);
            title.setTypeface(GameData.font);
            title.setBackground(GameData.getTAGDrawable(self, 0.02, 0.004, 0xff8d6e63));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width * 0.06f);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            title.setText("战斗详情");
            BattleResultUI resultUI = new BattleResultUI(self,sprites);
            RadioGroup radioGroup = new RadioGroup(self, new String[]{"伤害统计","承伤统计","治疗统计"}, (n, s1) ->{
                resultUI.type = n;
                resultUI.invalidate();
            });
            resultLayout.addView(radioGroup);
            self.setLW(radioGroup,0.6f,0.08f,0,0);
            resultLayout.addView(resultUI);
            self.setLW(resultUI,0.6f,0.64f,0,0);
            showMenu.dialog.setContentView(resultLayout);
        });
        //确定按钮
        TextView confirm = new TextView(self.getBaseContext());
        buttonLayout.addView(confirm);
        self.setLW(confirm, 0.14f, 0.06f, 0.48f, 0);
        confirm.setTextColor(Color.BLACK);
        confirm.setTypeface(GameData.font);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTypeface(GameData.font);
        confirm.setBackground(button);
        confirm.setText("确定");
        confirm.setOnTouchListener(new TextViewOnTouch());
        // Dismisses first, then runs the close callback if one was set.
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            if(runnable != null) runnable.run();
        });
        dialog.setContentView(layout);
        // Neither touches outside nor the back key can close the dialog, so the confirm button is
        // the way out of it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
