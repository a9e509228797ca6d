/*
 * Builds the game's main screen as a FrameLayout: a role header, a map view and two rows of six
 * text buttons near the bottom, all sized from the activity's pixel width and height. Each button
 * opens dialogs assembled in code. The bag, shop, strengthening, casting and item-use flows read
 * and change GameData.playerSave, refresh the ItemListUI that raised them, invalidate the static
 * roleLayout so the money shown there redraws, and mostly call MainActivity.save. Nested dialogs
 * are chained by closures that capture the outer ShowMenu, so one confirm button can close both.
 * confirmPetSelection, showSynthesisDialog and castMagic hold three of these click actions as
 * methods.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * The screen root. Every child view is created and placed in the constructor, and all behaviour
 * lives in click listeners attached there, so nothing has to be called after construction for the
 * screen to work.
 */
public class Home extends FrameLayout {
    /**
     * The owning activity. It serves as Context for every dialog and toast, and supplies width,
     * height, setLW and save to all handlers below.
     */
    MainActivity self;
    MapView mapView;
    /**
     * The two button rows. bottomLayout holds the first six labels and sits 0.095 of the screen
     * width above lastLayout, which holds the other six (0.225 versus 0.13 width up from the
     * bottom edge).
     */
    LinearLayout bottomLayout,lastLayout;
    /**
     * Static, so handlers can redraw the header after money changes through Home.roleLayout
     * without holding a Home reference. Each new Home replaces it in the constructor.
     */
    static RoleLayout roleLayout;
    /**
     * Builds the whole screen eagerly. The labels of each row choose their click behaviour by
     * matching the label text in a switch, so changing a label string also means changing the
     * matching case, or that button silently gets no action.
     */
    public Home(final MainActivity self) {
        super(self.getBaseContext());
        this.setBackgroundColor(Color.WHITE);
        this.self=self;

        // roleLayout is assigned before setFm and the map are added, because setFm is handed the
        // static field and the map is positioned below the header.
        this.addView(Home.roleLayout=new RoleLayout(self.getBaseContext()));
        self.setFm(Home.roleLayout,0.9f,0.3f,0.05f,0.02f);
        this.addView(mapView=new MapView(this.self));
        // addView without params gives the child FrameLayout's default layout params, so the cast
        // to FrameLayout.LayoutParams holds and the params can be edited in place and reapplied.
        FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)mapView.getLayoutParams();
        layoutParams.width=this.self.width;
        // The map takes the height left after 0.34 width of header above and 0.24 width of button
        // rows below (0.34 + 0.24 = 0.58). On a 1080 by 2340 screen it starts 367 px down and is
        // 2340 - 626 = 1713 px tall.
        layoutParams.height=(int)(this.self.height-this.self.width*0.58f);
        layoutParams.leftMargin=0;
        layoutParams.topMargin=(int)(this.self.width*0.34f);
        mapView.setLayoutParams(layoutParams);

        this.addView(bottomLayout=new LinearLayout(this.self.getBaseContext()));
        layoutParams=(FrameLayout.LayoutParams)bottomLayout.getLayoutParams();
        layoutParams.width=(int)(this.self.width*0.95f);
        layoutParams.height=(int)(this.self.width*0.1f);
        // The first row's top sits 0.225 width above the screen bottom. At 1080 by 2340 that is
        // 2340 - 243 = 2097 px, with the row 108 px tall and inset 27 px from the left.
        layoutParams.topMargin=(int)(this.self.height-this.self.width*0.225f);
        layoutParams.leftMargin=(int)(this.self.width*0.025f);
        bottomLayout.setLayoutParams(layoutParams);
        // All text sizes here are raw pixels (COMPLEX_UNIT_PX) scaled from screen width, so they
        // keep their proportion to the layout. A 1080 px wide screen gives 48.6 px for the row
        // buttons.
        float text_size=this.self.width*0.045f;
        // A single drawable instance serves as the background of all twelve row buttons, both in
        // this loop and in the second row's loop.
        Drawable drawable=Function.getButtonDrawable(this.self);
        // Each label is also the switch key below. The order here is the left-to-right order of
        // the buttons.
        String []texts={"灵宠","包裹","传承","商店","制作","试炼"};
        for(int i=0;i<texts.length;i++){
            TextView textView=new TextView(this.self.getBaseContext());
            bottomLayout.addView(textView);
            this.self.setLW(textView,0.14f,0.08f,0.01786f,0.01f);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
            textView.setTypeface(GameData.font);
            textView.setBackground(drawable);
            textView.setGravity(Gravity.CENTER);
            textView.setText(texts[i]);
            textView.setOnTouchListener(new TextViewOnTouch());
            // Only listener setup happens at this point. Apart from 灵宠, 试炼 and 包裹, which create
            // their ShowMenu or listener once here, each case builds its dialog fresh on every
            // click.
            switch(texts[i]){
                case "商店":
                    // Each click builds a new shop dialog, so the list always reflects
                    // playerSave.shopItems as it is at the moment of opening.
                    textView.setOnClickListener(view->{
                        ShowMenu menu=new ShowMenu(this.self);
                        // As in every dialog here, show() runs first and setDialogSizewithWidth
                        // and setContentView follow, applying size and content to the dialog that
                        // is already shown.
                        menu.show();
                        menu.setDialogSizewithWidth(0.8d,1.0d);
                        LinearLayout linearLayout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView textView1=new TextView(this.self.getBaseContext());
                        linearLayout.addView(textView1);
                        this.self.setLW(textView1,0.8f,0.08f,0.0f,0.0f);
                        textView1.setTypeface(GameData.font);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView1.setTextColor(Color.BLACK);
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView1.setText("商店");

                        ScrollView scrollView;
                        linearLayout.addView(scrollView=new ScrollView(this.self.getBaseContext()));
                        // The lambda's v is later cast to ItemListUI and refreshed after a
                        // purchase, so the list must hand a view of that type to its click
                        // callback. The lambda builds the item info dialog for the tapped shop
                        // entry.
                        new ItemListUI(this.self,5,0,6,this.self.width*0.14f,this.self.width*0.016f,scrollView,GameData.playerSave.shopItems,((v, item) -> {
                            ShowMenu menu1=new ShowMenu(this.self);
                            menu1.show();
                            // Types below 5 get the taller 1.05 dialog because the ItemUI below is
                            // given 0.84 instead of 0.5 for them. Every other type uses 0.77.
                            menu1.setDialogSizewithWidth(0.6d,item.getType()<5 ? 1.05d:0.77d);
                            LinearLayout linearLayout1=new LinearLayout(this.self.getBaseContext());
                            linearLayout1.setOrientation(LinearLayout.VERTICAL);
                            TextView textView2=new TextView(this.self.getBaseContext());
                            linearLayout1.addView(textView2);
                            this.self.setLW(textView2,0.6f,0.08f,0f,0f);
                            textView2.setGravity(Gravity.CENTER);
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                            textView2.setTypeface(GameData.font);
                            textView2.setTextColor(Color.BLACK);
                            textView2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                            textView2.setText("物品信息");
                            // Stays null unless the item's type is above 4 and more than one unit
                            // is stocked. Both the buy path and the rate logic treat null as a
                            // fixed count of 1.
                            SelectBarView selectBarView=null;

                            ItemUI itemUI=new ItemUI(this.self,item,null);
                            linearLayout1.addView(itemUI);
                            this.self.setLW(itemUI,0.6f,item.getType()<5?0.84f:0.5f,0,0);

                            PriceView priceView=new PriceView(this.self,item.getPrice());
                            linearLayout1.addView(priceView);
                            this.self.setLW(priceView,0.58f,0.05f,0.01f,0);

                            // rate is the same 0.06 figure given to the count bar. It is added to
                            // the buttons' last setLW argument only when the type is above 4 and
                            // no bar was added, so equipment and barred items leave it at 0.
                            float rate=0;
                            if(item.getType()>4){
                                if(item.number.getValue()>1){
                                    selectBarView=new SelectBarView(this.self,item.number.getValue());
                                    linearLayout1.addView(selectBarView);
                                    this.self.setLW(selectBarView,0.58f,0.06f,0.01f,0f);
                                    selectBarView.priceView=priceView;
                                }else
                                    rate=0.06f;
                            }
                            LinearLayout linearLayout2=new LinearLayout(this.self.getBaseContext());
                            linearLayout1.addView(linearLayout2);
                            TextView button1=new TextView(this.self.getBaseContext());
                            linearLayout2.addView(button1);
                            this.self.setLW(button1,0.12f,0.05f,0.02f,0.01f+rate);
                            button1.setGravity(Gravity.CENTER);
                            button1.setTypeface(GameData.font);
                            button1.setTextColor(Color.BLACK);
                            button1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.036f);
                            button1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                            button1.setText("购买");
                            button1.setOnTouchListener(new ButtonOnTouch());
                            // Effectively-final copy, because Java lambdas can capture only
                            // effectively final locals and selectBarView is reassigned above.
                            SelectBarView finalSelectBarView = selectBarView;
                            button1.setOnClickListener(view2->{
                                // The info dialog closes before the money check, so a refused
                                // purchase still closes it before the notice appears.
                                menu1.dialog.dismiss();
                                // The count is read when the button is pressed, not when the
                                // dialog opened, so the bar's final position decides the quantity.
                                int number=finalSelectBarView ==null? 1: finalSelectBarView.getNumber();
                                // Total cost is unit price times count. With price 120 and a count
                                // of 5 this is 600, and the check below refuses only when money is
                                // strictly less.
                                int money=item.getPrice()*number;
                                if(GameData.playerSave.money.getValue()<money){
                                    new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","金钱不足",null).show();
                                    return;
                                }
                                // Shop stock is reduced, money taken and the item granted only
                                // after the money check has passed, and always in this order.
                                GameData.playerSave.costShopItem(item.id.getValue(),number);
                                GameData.playerSave.money.add(-money);
                                GameData.playerSave.addItem(item.id.getValue(),number);
                                // Shop experience grows by exactly the money spent, and it alone
                                // drives the shop level checks below.
                                GameData.playerSave.shopExp+=money;
                                // Only the case for the current level is tested, so a purchase
                                // raises the level by at most one even if shopExp passes several
                                // thresholds. At level 0 with 9,500 exp, a 600 purchase gives
                                // 10,100, which is above 10,000, so the level becomes 1. Level 3
                                // has no case and never rises further.
                                switch(GameData.playerSave.shopLevel){
                                    case 0:
                                        if(GameData.playerSave.shopExp>10000){
                                            GameData.playerSave.shopLevel++;
                                            // On level-up the stock is rebuilt from
                                            // GameData.shops. Every entry whose level is at or
                                            // below the new shopLevel is re-added with its
                                            // configured number, so quantities left at the old
                                            // level are replaced.
                                            GameData.playerSave.shopItems.clear();
                                            for(Shop shop:GameData.shops){
                                                if(GameData.playerSave.shopLevel>=shop.level.getValue())
                                                    GameData.playerSave.shopItems.add(new SaveItem(shop.id.getValue(),shop.number.getValue()));
                                            }
                                        }
                                        break;
                                    case 1:
                                        if(GameData.playerSave.shopExp>100000){
                                            GameData.playerSave.shopLevel++;
                                            GameData.playerSave.shopItems.clear();
                                            for(Shop shop:GameData.shops){
                                                if(GameData.playerSave.shopLevel>=shop.level.getValue())
                                                    GameData.playerSave.shopItems.add(new SaveItem(shop.id.getValue(),shop.number.getValue()));
                                            }
                                        }
                                        break;
                                    case 2:
                                        if(GameData.playerSave.shopExp>1000000){
                                            GameData.playerSave.shopLevel++;
                                            GameData.playerSave.shopItems.clear();
                                            for(Shop shop:GameData.shops){
                                                if(GameData.playerSave.shopLevel>=shop.level.getValue())
                                                    GameData.playerSave.shopItems.add(new SaveItem(shop.id.getValue(),shop.number.getValue()));
                                            }
                                        }
                                        break;
                                }
                                ((ItemListUI)v).update();
                                v.invalidate();
                                Home.roleLayout.invalidate();
                                this.self.save();
                                Toast.makeText(this.self,"购买成功",Toast.LENGTH_SHORT).show();
                            });
                            TextView button2=new TextView(this.self.getBaseContext());
                            linearLayout2.addView(button2);
                            this.self.setLW(button2,0.12f,0.05f,0.32f,0.01f+rate);
                            button2.setGravity(Gravity.CENTER);
                            button2.setTypeface(GameData.font);
                            button2.setTextColor(Color.BLACK);
                            button2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.036f);
                            button2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                            button2.setText("关闭");
                            button2.setOnTouchListener(new ButtonOnTouch());
                            button2.setOnClickListener(view2->{
                                menu1.dialog.dismiss();
                            });

                            menu1.dialog.setContentView(linearLayout1);
                        }));

                        menu.dialog.setContentView(linearLayout);
                    });
                    break;
                case "传承":
                    textView.setOnClickListener(view->{
                        ShowMenu menu=new ShowMenu(this.self);
                        menu.show();
                        // Lists one BossView per entry of GameData.bosses inside a vertical layout
                        // in the scroll view. Each BossView is handed this dialog.
                        menu.setDialogSizewithWidth(0.8d,1.2d);
                        LinearLayout linearLayout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView textView1=new TextView(this.self.getBaseContext());
                        linearLayout.addView(textView1);
                        this.self.setLW(textView1,0.8f,0.08f,0.0f,0.0f);
                        textView1.setTypeface(GameData.font);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView1.setTextColor(Color.BLACK);
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView1.setText("传承殿");
                        ScrollView scrollView;
                        linearLayout.addView(scrollView=new ScrollView(this.self.getBaseContext()));
                        LinearLayout layout;
                        // A ScrollView takes only one child, so the boss views go into this inner
                        // vertical layout rather than straight into the scroll view.
                        scrollView.addView(layout=new LinearLayout(this.self.getBaseContext()));
                        layout.setOrientation(LinearLayout.VERTICAL);
                        for(Boss boss:GameData.bosses){
                            BossView bossView=new BossView(this.self,boss, menu.dialog);
                            layout.addView(bossView);
                            this.self.setLW(bossView,0.8f,0.96f,0.0f,0.02f);
                        }

                        menu.dialog.setContentView(linearLayout);
                    });
                    break;
                case "制作":
                    textView.setOnClickListener(view->{
                        ShowMenu menu=new ShowMenu(this.self);
                        menu.show();
                        menu.setDialogSizewithWidth(0.8d,1.0d);
                        LinearLayout linearLayout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView textView1=new TextView(this.self.getBaseContext());
                        linearLayout.addView(textView1);
                        this.self.setLW(textView1,0.8f,0.08f,0.0f,0.0f);
                        textView1.setTypeface(GameData.font);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView1.setTextColor(Color.BLACK);
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView1.setText("制作面板");
                        LinearLayout layout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.addView(layout);
                        // The item panel starts on SaveItem(200,5) with the further arguments
                        // 10001 and 100. The list panel is constructed with this same instance,
                        // which links the two side-by-side panels.
                        MakeItemView makeItemView=new MakeItemView(this.self,new SaveItem(200,5),10001,100);
                        MakeListView makeListView=new MakeListView(this.self,makeItemView);
                        // The dialog is assigned to the item panel before content is set, so the
                        // panel holds a reference to the dialog that shows it.
                        makeItemView.dialog=menu.dialog;
                        layout.addView(makeListView);
                        this.self.setLW(makeListView,0.2f,0.92f,0.0f,0.0f);
                        layout.addView(makeItemView);
                        this.self.setLW(makeItemView,0.6f,0.92f,0.0f,0.0f);

                        menu.dialog.setContentView(linearLayout);
                    });
                    break;
                // One ShowMenu is built when the row is created and reused for every click. show()
                // returns its Dialog, which receives a new PetUI for the current fightId on each
                // click.
                case "灵宠":{
                    ShowMenu menu=new ShowMenu(this.self);
                    textView.setOnClickListener(view->{
                        Dialog dialog=menu.show();
                        menu.setDialogSizewithWidth(0.8d,1.3d);
                        dialog.setContentView(new PetUI(this.self,GameData.playerSave.fightId.getValue(),dialog));
                    });
                    break;
                }
                case "试炼":
                    // A single TownDialog, created with the row, is itself the click listener.
                    textView.setOnClickListener(new TownDialog(this.self));
                    break;
                case "包裹":
                    // The bag also creates one ShowMenu when the row is built and reuses it, but
                    // the dialog content is rebuilt on every click.
                    ShowMenu embedMenu=new ShowMenu(this.self);
                    textView.setOnClickListener(view->{
                        embedMenu.show();
                        embedMenu.setDialogSizewithWidth(0.8d,1.2d);
                        LinearLayout linearLayout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView textView1=new TextView(this.self.getBaseContext());
                        linearLayout.addView(textView1);
                        this.self.setLW(textView1,0.8f,0.08f,0.0f,0.0f);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView1.setTypeface(GameData.font);
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setTextColor(Color.BLACK);
                        textView1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                        textView1.setText("包裹");

                        ScrollView scrollView;
                        linearLayout.addView(scrollView=new ScrollView(this.self.getBaseContext()));
                        ItemListUI itemList;
                        // Unlike the shop list, this one reads playerSave.items. The lambda builds
                        // an info dialog whose buttons depend on the tapped item's type and
                        // recipe, and it casts v back to ItemListUI whenever it needs to refresh.
                        itemList=new ItemListUI(this.self,5,0,100,this.self.width*0.14f,this.self.width*0.1f/6f,scrollView,GameData.playerSave.items,((v,item)->{
                            ShowMenu menu1=new ShowMenu(this.self);
                            menu1.show();
                            // Types below 5 get the 1.0 dialog to fit the 0.84 ItemUI. Other types
                            // get 0.72.
                            menu1.setDialogSizewithWidth(0.6d,item.getType()<5?1d:0.72d);
                            LinearLayout linearLayout1=new LinearLayout(this.self.getBaseContext());
                            linearLayout1.setOrientation(LinearLayout.VERTICAL);
                            TextView textView2=new TextView(this.self.getBaseContext());
                            linearLayout1.addView(textView2);
                            this.self.setLW(textView2,0.6f,0.08f,0f,0f);
                            textView2.setGravity(Gravity.CENTER);
                            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                            textView2.setTypeface(GameData.font);
                            textView2.setTextColor(Color.BLACK);
                            textView2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                            textView2.setText("物品信息");
                            SelectBarView selectBarView=null;

                            ItemUI itemUI=new ItemUI(this.self,item,null);
                            linearLayout1.addView(itemUI);
                            this.self.setLW(itemUI,0.6f,item.getType()<5?0.84f:0.5f,0,0);
                            float rate=0;
                            if(item.getType()>4){
                                // In the bag, type 7 never gets a count bar even when stacked, so
                                // its buttons always take the raised rate position.
                                if(item.number.getValue()>1&&item.getType()!=7){
                                    selectBarView=new SelectBarView(this.self,item.number.getValue());
                                    linearLayout1.addView(selectBarView);
                                    this.self.setLW(selectBarView,0.58f,0.06f,0.01f,0f);
                                }else
                                    rate=0.06f;
                            }
                            LinearLayout linearLayout2=new LinearLayout(this.self.getBaseContext());
                            linearLayout1.addView(linearLayout2);
                            TextView button1=new TextView(this.self.getBaseContext());
                            linearLayout2.addView(button1);
                            this.self.setLW(button1,0.12f,0.05f,0.02f,0.01f+rate);
                            button1.setGravity(Gravity.CENTER);
                            button1.setTypeface(GameData.font);
                            button1.setTextColor(Color.BLACK);
                            button1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.036f);
                            button1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                            // The buttons are chosen by type. Types above 4 with a syn recipe get
                            // 合成 and 出售. Types 5 and 6 without one get 出售 and 关闭. Type 7 and up
                            // without one get 使用 and 关闭. Types up to 4 get 强化, 铸灵 and 分解.
                            if(item.getType()>4){
                                if(item.getSyn()!=null){
                                    button1.setText("合成");
                                    button1.setOnTouchListener(new ButtonOnTouch());
                                    SelectBarView finalSelectBarView = selectBarView;
                                    // The recipe prompt is handled by showSynthesisDialog, which
                                    // receives the captured bar and this info dialog so it can
                                    // close both after converting.
                                    button1.setOnClickListener(view2->showSynthesisDialog(finalSelectBarView,item,v,menu1,self,view2));
                                    TextView button2=new TextView(this.self.getBaseContext());
                                    linearLayout2.addView(button2);
                                    this.self.setLW(button2,0.12f,0.05f,0.32f,0.01f+rate);
                                    button2.setGravity(Gravity.CENTER);
                                    button2.setTypeface(GameData.font);
                                    button2.setTextColor(Color.BLACK);
                                    button2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    button2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                    button2.setText("出售");
                                    button2.setOnTouchListener(new ButtonOnTouch());
                                    button2.setOnClickListener(view2->{
                                        // The count is fixed when 出售 is pressed and passed to
                                        // SaleItemView and to the confirm lambda, so moving the
                                        // bar while the prompt is open does not change the sale.
                                        int number=finalSelectBarView ==null? 1: finalSelectBarView.getNumber();
                                        ShowMenu menu2=new ShowMenu(this.self);
                                        menu2.show();
                                        menu2.setDialogSizewithWidth(0.6d,0.4d);
                                        LinearLayout linearLayout3=new LinearLayout(this.self.getBaseContext());
                                        linearLayout3.setOrientation(LinearLayout.VERTICAL);
                                        TextView textView3=new TextView(this.self.getBaseContext());
                                        linearLayout3.addView(textView3);
                                        this.self.setLW(textView3,0.6f,0.08f,0f,0f);
                                        textView3.setTextColor(Color.BLACK);
                                        textView3.setGravity(Gravity.CENTER);
                                        textView3.setTypeface(GameData.font);
                                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                        textView3.setText("出售提示");

                                        // SaleItemView gets the item id and the count chosen
                                        // above. The confirm button below uses the same count.
                                        SaleItemView saleItemView=new SaleItemView(this.self,item.id.getValue(),number);
                                        linearLayout3.addView(saleItemView);
                                        this.self.setLW(saleItemView,0.6f, 0.24f,0,0);
                                        LinearLayout layout1=new LinearLayout(this.self.getBaseContext());
                                        linearLayout3.addView(layout1);
                                        TextView button4=new TextView(this.self.getBaseContext());
                                        layout1.addView(button4);
                                        this.self.setLW(button4,0.12f,0.05f,0.02f,0.01f);
                                        button4.setGravity(Gravity.CENTER);
                                        button4.setTypeface(GameData.font);
                                        button4.setTextColor(Color.BLACK);
                                        button4.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        button4.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        button4.setText("出售");
                                        button4.setOnTouchListener(new ButtonOnTouch());
                                        button4.setOnClickListener(view3->{
                                            // The sale credits count times unit price. Selling 3
                                            // units priced 40 adds 120 to money.
                                            GameData.playerSave.costItem(item.id.getValue(),number);
                                            GameData.playerSave.money.add(number*item.getPrice());
                                            ((ItemListUI)v).update();
                                            v.invalidate();
                                            Home.roleLayout.invalidate();
                                            // Both the info dialog and the prompt close after a
                                            // sale, because the item shown may no longer be in the
                                            // bag.
                                            menu1.dialog.dismiss();
                                            menu2.dialog.dismiss();
                                            this.self.save();
                                            Toast.makeText(this.self,"出售成功",Toast.LENGTH_SHORT).show();
                                        });

                                        TextView button5=new TextView(this.self.getBaseContext());
                                        layout1.addView(button5);
                                        this.self.setLW(button5,0.12f,0.05f,0.32f,0.01f);
                                        button5.setGravity(Gravity.CENTER);
                                        button5.setTypeface(GameData.font);
                                        button5.setTextColor(Color.BLACK);
                                        button5.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        button5.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        button5.setText("取消");
                                        button5.setOnTouchListener(new ButtonOnTouch());
                                        button5.setOnClickListener(view3->{
                                            menu2.dialog.dismiss();
                                        });

                                        menu2.dialog.setContentView(linearLayout3);
                                    });
                                }else if(item.getType()<7){
                                    button1.setText("出售");
                                    button1.setOnTouchListener(new ButtonOnTouch());
                                    SelectBarView finalSelectBarView = selectBarView;
                                    button1.setOnClickListener(view2->{
                                        int number=finalSelectBarView ==null? 1: finalSelectBarView.getNumber();
                                        ShowMenu menu2=new ShowMenu(this.self);
                                        menu2.show();
                                        menu2.setDialogSizewithWidth(0.6d,0.4d);
                                        LinearLayout linearLayout3=new LinearLayout(this.self.getBaseContext());
                                        linearLayout3.setOrientation(LinearLayout.VERTICAL);
                                        TextView textView3=new TextView(this.self.getBaseContext());
                                        linearLayout3.addView(textView3);
                                        this.self.setLW(textView3,0.6f,0.08f,0f,0f);
                                        textView3.setTextColor(Color.BLACK);
                                        textView3.setGravity(Gravity.CENTER);
                                        textView3.setTypeface(GameData.font);
                                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                        textView3.setText("出售提示");

                                        SaleItemView saleItemView=new SaleItemView(this.self,item.id.getValue(),number);
                                        linearLayout3.addView(saleItemView);
                                        this.self.setLW(saleItemView,0.6f, 0.24f,0,0);
                                        LinearLayout layout1=new LinearLayout(this.self.getBaseContext());
                                        linearLayout3.addView(layout1);
                                        TextView button4=new TextView(this.self.getBaseContext());
                                        layout1.addView(button4);
                                        this.self.setLW(button4,0.12f,0.05f,0.02f,0.01f);
                                        button4.setGravity(Gravity.CENTER);
                                        button4.setTypeface(GameData.font);
                                        button4.setTextColor(Color.BLACK);
                                        button4.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        button4.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        button4.setText("出售");
                                        button4.setOnTouchListener(new ButtonOnTouch());
                                        button4.setOnClickListener(view3->{
                                            GameData.playerSave.costItem(item.id.getValue(),number);
                                            GameData.playerSave.money.add(number*item.getPrice());
                                            ((ItemListUI)v).update();
                                            v.invalidate();
                                            Home.roleLayout.invalidate();
                                            menu1.dialog.dismiss();
                                            menu2.dialog.dismiss();
                                            Toast.makeText(this.self,"出售成功",Toast.LENGTH_SHORT).show();
                                        });

                                        TextView button5=new TextView(this.self.getBaseContext());
                                        layout1.addView(button5);
                                        this.self.setLW(button5,0.12f,0.05f,0.32f,0.01f);
                                        button5.setGravity(Gravity.CENTER);
                                        button5.setTypeface(GameData.font);
                                        button5.setTextColor(Color.BLACK);
                                        button5.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        button5.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        button5.setText("取消");
                                        button5.setOnTouchListener(new ButtonOnTouch());
                                        button5.setOnClickListener(view3->{
                                            menu2.dialog.dismiss();
                                        });

                                        menu2.dialog.setContentView(linearLayout3);

                                    });
                                    TextView textView1_1=new TextView(this.self.getBaseContext());
                                    linearLayout2.addView(textView1_1);
                                    this.self.setLW(textView1_1,0.12f,0.05f,0.32f,0.01f+rate);
                                    textView1_1.setGravity(Gravity.CENTER);
                                    textView1_1.setTypeface(GameData.font);
                                    textView1_1.setTextColor(Color.BLACK);
                                    textView1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    textView1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                    textView1_1.setText("关闭");
                                    textView1_1.setOnTouchListener(new ButtonOnTouch());
                                    textView1_1.setOnClickListener(view2->{
                                        menu1.dialog.dismiss();
                                    });
                                }else{
                                    // Type 7 and up. 使用 reads its behaviour from the item
                                    // definition GameData.items[id] (its box, energy and sdk
                                    // fields), not from the SaveItem.
                                    button1.setText("使用");
                                    button1.setOnTouchListener(new ButtonOnTouch());
                                    button1.setOnClickListener(view2->{
                                        // The stack size before this use. Box types 0 and 1
                                        // compare it with 1 to tell whether this use empties the
                                        // stack, in which case the info dialog closes and the list
                                        // refreshes.
                                        int number=item.number.getValue();
                                        // The box, energy and sdk checks are three separate ifs,
                                        // so an item that defines more than one of them runs each
                                        // block in turn.
                                        if(GameData.items[item.id.getValue()].box!=null){
                                            // Box behaviour by value. 10086 and 10010 open a
                                            // picker from fixed pools, 3 and 1 a picker from the
                                            // definition's tb entries, and 0 and 2 a random grant
                                            // from tb.
                                            switch(GameData.items[item.id.getValue()].box.getValue()){
                                                case 10086:
                                                    // Compares energyTime with a fixed constant. At or
                                                    // above it, the 该物品已过期 notice is shown instead of
                                                    // the picker.
                                                    if(GameData.playerSave.energyTime<1718027458L){
                                                        menu1.dialog.dismiss();
                                                        ShowMenu menu3=new ShowMenu(this.self);
                                                        menu3.show();
                                                        menu3.setDialogSizewithWidth(0.8d,0.6d);
                                                        // The candidates are every item definition with type
                                                        // below 5 and level 3. Their ids are collected into
                                                        // a list, then copied into an array because
                                                        // SelectItemList takes an array.
                                                        ArrayList<EncodeInt> encodeInts=new ArrayList<>();
                                                        for(Item item1:GameData.items){
                                                            if(item1.type.getValue()<5&&item1.level.getValue()==3)
                                                                encodeInts.add(item1.id);
                                                        }
                                                        EncodeInt []choices=new EncodeInt[encodeInts.size()];
                                                        for(int n=0;n<encodeInts.size();n++)
                                                            choices[n]=encodeInts.get(n);
                                                        LinearLayout linearLayout3=new LinearLayout(this.self.getBaseContext());
                                                        linearLayout3.setOrientation(LinearLayout.VERTICAL);
                                                        TextView textView3=new TextView(this.self.getBaseContext());
                                                        linearLayout3.addView(textView3);
                                                        this.self.setLW(textView3,0.8f,0.08f,0f,0f);
                                                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                        textView3.setGravity(Gravity.CENTER);
                                                        textView3.setTypeface(GameData.font);
                                                        textView3.setTextColor(Color.BLACK);
                                                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                        textView3.setText("选择装备");

                                                        ScrollView scrollView1;
                                                        linearLayout3.addView(scrollView1=new ScrollView(this.self.getBaseContext()));
                                                        this.self.setLW(scrollView1,0.8f,0.44f,0,0);
                                                        SelectItemList selectItemList=new SelectItemList(this.self,choices);
                                                        scrollView1.addView(selectItemList);

                                                        LinearLayout linearLayout4=new LinearLayout(this.self.getBaseContext());
                                                        linearLayout3.addView(linearLayout4);
                                                        TextView button1_1=new TextView(this.self.getBaseContext());
                                                        linearLayout4.addView(button1_1);
                                                        this.self.setLW(button1_1,0.24f,0.06f,0.02f,0.01f);
                                                        button1_1.setGravity(Gravity.CENTER);
                                                        button1_1.setTypeface(GameData.font);
                                                        button1_1.setTextColor(Color.BLACK);
                                                        button1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                        button1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                        button1_1.setText("物品预览");
                                                        button1_1.setOnClickListener(view3->{
                                                            // getItemId returns -1 when nothing is picked. In
                                                            // that case both buttons show the 请选择需要获得的物品 prompt
                                                            // instead of acting.
                                                            int id=selectItemList.getItemId();
                                                            if(id!=-1){
                                                                SaveItem saveItem;
                                                                // The preview builds a SaveItem that is never
                                                                // stored. Types below 5 use the same three-argument
                                                                // form, with 10086 and 1, as the confirm path, so
                                                                // the preview matches what is granted.
                                                                if(GameData.items[id].type.getValue()<5)
                                                                    saveItem=new SaveItem(id,10086,1);
                                                                else
                                                                    saveItem=new SaveItem(id);
                                                                ShowMenu menu4=new ShowMenu(this.self);
                                                                menu4.show();
                                                                menu4.setDialogSizewithWidth(0.6d,saveItem.getType()<5 ? 1d:0.6d);
                                                                LinearLayout linearLayout5=new LinearLayout(this.self.getBaseContext());
                                                                linearLayout5.setOrientation(LinearLayout.VERTICAL);
                                                                TextView textView4=new TextView(this.self.getBaseContext());
                                                                linearLayout5.addView(textView4);
                                                                this.self.setLW(textView4,0.6f,0.08f,0f,0f);
                                                                textView4.setGravity(Gravity.CENTER);
                                                                textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                                textView4.setTypeface(GameData.font);
                                                                textView4.setTextColor(Color.BLACK);
                                                                textView4.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                                                                textView4.setText("物品信息");

                                                                ItemUI itemUI1=new ItemUI(this.self,saveItem,null);
                                                                linearLayout5.addView(itemUI1);
                                                                // The item view height follows the preview item's
                                                                // type: 0.84 for types below 5, otherwise 0.44,
                                                                // inside a dialog of 1.0 or 0.6.
                                                                this.self.setLW(itemUI1,0.6f,saveItem.getType()<5 ? 0.84f:0.44f,0,0);
                                                                menu4.dialog.setContentView(linearLayout5);
                                                            }else
                                                                new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请选择需要获得的物品",null).show();
                                                        });
                                                        TextView button1_2=new TextView(this.self.getBaseContext());
                                                        linearLayout4.addView(button1_2);
                                                        this.self.setLW(button1_2,0.24f,0.06f,0.28f,0.01f);
                                                        button1_2.setGravity(Gravity.CENTER);
                                                        button1_2.setTypeface(GameData.font);
                                                        button1_2.setTextColor(Color.BLACK);
                                                        button1_2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                        button1_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                        button1_2.setText("确定选择");
                                                        button1_2.setOnClickListener(view3->{
                                                            int id=selectItemList.getItemId();
                                                            if(id!=-1){
                                                                SaveItem saveItem;
                                                                // A type below 5 is appended to items as its own
                                                                // SaveItem. Other types go through addItem by id and
                                                                // count, which lets addItem merge them with what is
                                                                // already held.
                                                                if(GameData.items[id].type.getValue()<5){
                                                                    saveItem=new SaveItem(id,10086,1);
                                                                    GameData.playerSave.items.add(saveItem);
                                                                }else{
                                                                    saveItem=new SaveItem(id);
                                                                    GameData.playerSave.addItem(id,1);
                                                                }
                                                                ((ItemListUI)v).update();
                                                                v.invalidate();
                                                                this.self.save();
                                                                ArrayList<SaveItem> list=new ArrayList<>();
                                                                list.add(saveItem);
                                                                // AddItemDialog is handed a one-element list so it
                                                                // shows just the granted item.
                                                                new AddItemDialog(this.self,list).show();
                                                            }else
                                                                new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请选择需要获得的物品",null).show();
                                                        });

                                                        menu3.dialog.setContentView(linearLayout3);
                                                    }else
                                                        new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","该物品已过期",null).show();
                                                    break;
                                                case 10010:
                                                    if(GameData.playerSave.energyTime<1718027458L){
                                                        // A non-null last entry of pets means the pet array
                                                        // is full. Every pet-granting box checks it first
                                                        // and shows 宠物仓库已满! instead of opening anything.
                                                        if(GameData.playerSave.pets[GameData.playerSave.pets.length-1]==null){
                                                            menu1.dialog.dismiss();
                                                            ShowMenu menu3=new ShowMenu(this.self);
                                                            menu3.show();
                                                            menu3.setDialogSizewithWidth(0.8d,0.6d);
                                                            LinearLayout layout=new LinearLayout(this.self.getBaseContext());
                                                            layout.setOrientation(LinearLayout.VERTICAL);
                                                            TextView textView3=new TextView(this.self.getBaseContext());
                                                            layout.addView(textView3);
                                                            this.self.setLW(textView3,0.8f,0.08f,0f,0f);
                                                            textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                            textView3.setGravity(Gravity.CENTER);
                                                            textView3.setTypeface(GameData.font);
                                                            textView3.setTextColor(Color.BLACK);
                                                            textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                            textView3.setText("选择灵宠");
                                                            ScrollView scrollView1;
                                                            layout.addView(scrollView1=new ScrollView(this.self.getBaseContext()));
                                                            this.self.setLW(scrollView1,0.8f,0.44f,0,0);
                                                            // Offers every third pet id starting at 2. With 12
                                                            // pet definitions, (12 + 1) / 3 = 4 ids are offered:
                                                            // 2, 5, 8 and 11.
                                                            int number1=(GameData.pets.length+1)/3;
                                                            EncodeInt[] ids=new EncodeInt[number1];
                                                            for(int n=0;n<number1;n++)
                                                                ids[n]=new EncodeInt(n*3+2);
                                                            SelectPetListView listView;
                                                            scrollView1.addView(listView=new SelectPetListView(this.self,ids));
                                                            // The list is updated right after being attached so
                                                            // it has entries to draw when the dialog appears.
                                                            listView.update();

                                                            TextView button1_1;
                                                            layout.addView(button1_1=new TextView(this.self.getBaseContext()));
                                                            this.self.setLW(button1_1,0.4f,0.06f,0.2f,0.01f);
                                                            button1_1.setGravity(Gravity.CENTER);
                                                            button1_1.setTypeface(GameData.font);
                                                            button1_1.setTextColor(Color.BLACK);
                                                            button1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                            button1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                            button1_1.setText("确定选择");
                                                            button1_1.setOnTouchListener(new ButtonOnTouch());
                                                            button1_1.setOnClickListener(view3->{
                                                                int id=listView.getPetId();
                                                                if(id!=-1){
                                                                    // The chosen pet is added with 10010 as addPet's
                                                                    // second argument, whereas the tb-based pet grants
                                                                    // call addPet with 0 and 80.
                                                                    GameData.playerSave.addPet(id,10010);
                                                                    this.self.save();
                                                                    v.invalidate();
                                                                    new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","获得宠物"+GameData.pets[id].name+"!",null).show();
                                                                }else
                                                                    new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请选择需要获得的灵宠",null).show();

                                                            });

                                                            menu3.dialog.setContentView(layout);
                                                        }else
                                                            new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","宠物仓库已满!",null).show();
                                                    }else
                                                        new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","该物品已过期",null).show();
                                                    break;
                                                // The choice list is the definition's tb entries.
                                                // One unit is consumed only when a choice is
                                                // confirmed, and a type below 5 is granted as
                                                // SaveItem(id,3,1).
                                                case 3:{
                                                    menu1.dialog.dismiss();
                                                    ShowMenu menu3=new ShowMenu(this.self);
                                                    menu3.show();
                                                    menu3.setDialogSizewithWidth(0.8d,0.6d);
                                                    LinearLayout layout=new LinearLayout(this.self.getBaseContext());
                                                    layout.setOrientation(LinearLayout.VERTICAL);
                                                    TextView textView3=new TextView(this.self.getBaseContext());
                                                    layout.addView(textView3);
                                                    this.self.setLW(textView3,0.8f,0.08f,0f,0f);
                                                    textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                    textView3.setGravity(Gravity.CENTER);
                                                    textView3.setTypeface(GameData.font);
                                                    textView3.setTextColor(Color.BLACK);
                                                    textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                    textView3.setText("选择物品");
                                                    ScrollView scrollView1;
                                                    layout.addView(scrollView1=new ScrollView(this.self.getBaseContext()));
                                                    this.self.setLW(scrollView1,0.8f,0.44f,0,0);
                                                    // The picker lists the tb ids of this item's
                                                    // definition, looked up by the SaveItem's id.
                                                    SelectItemList list=new SelectItemList(this.self,GameData.items[item.id.getValue()].tb);
                                                    scrollView1.addView(list);
                                                    LinearLayout linearLayout3=new LinearLayout(this.self.getBaseContext());
                                                    layout.addView(linearLayout3);
                                                    TextView button1_1=new TextView(this.self.getBaseContext());
                                                    linearLayout3.addView(button1_1);
                                                    this.self.setLW(button1_1,0.24f,0.06f,0.02f,0.01f);
                                                    button1_1.setGravity(Gravity.CENTER);
                                                    button1_1.setTypeface(GameData.font);
                                                    button1_1.setTextColor(Color.BLACK);
                                                    button1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                    button1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                    button1_1.setText("物品预览");
                                                    button1_1.setOnClickListener(view3->{
                                                        int id=list.getItemId();
                                                        if(id!=-1){
                                                            SaveItem saveItem;
                                                            if(GameData.items[id].type.getValue()<5)
                                                                saveItem=new SaveItem(id,3,1);
                                                            else
                                                                saveItem=new SaveItem(id);
                                                            ShowMenu menu4=new ShowMenu(this.self);
                                                            menu4.show();
                                                            menu4.setDialogSizewithWidth(0.6d,saveItem.getType()<5 ? 1d:0.6d);
                                                            LinearLayout linearLayout5=new LinearLayout(this.self.getBaseContext());
                                                            linearLayout5.setOrientation(LinearLayout.VERTICAL);
                                                            TextView textView4=new TextView(this.self.getBaseContext());
                                                            linearLayout5.addView(textView4);
                                                            this.self.setLW(textView4,0.6f,0.08f,0f,0f);
                                                            textView4.setGravity(Gravity.CENTER);
                                                            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                            textView4.setTypeface(GameData.font);
                                                            textView4.setTextColor(Color.BLACK);
                                                            textView4.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                                                            textView4.setText("物品信息");
                                                            ItemUI itemUI1=new ItemUI(this.self,saveItem,null);
                                                            linearLayout5.addView(itemUI1);
                                                            this.self.setLW(itemUI1,0.6f,saveItem.getType()<5 ? 0.84f:0.44f,0,0);
                                                            menu4.dialog.setContentView(linearLayout5);
                                                        }else
                                                            new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请选择需要获得的物品",null).show();
                                                    });
                                                    TextView button1_2=new TextView(this.self.getBaseContext());
                                                    linearLayout3.addView(button1_2);
                                                    this.self.setLW(button1_2,0.24f,0.06f,0.28f,0.01f);
                                                    button1_2.setGravity(Gravity.CENTER);
                                                    button1_2.setTypeface(GameData.font);
                                                    button1_2.setTextColor(Color.BLACK);
                                                    button1_2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                    button1_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                    button1_2.setText("确定选择");
                                                    button1_2.setOnClickListener(view3->{
                                                        // The picker closes before the selection is checked,
                                                        // so an empty selection also closes it and then
                                                        // shows the prompt.
                                                        menu3.dialog.dismiss();
                                                        int id=list.getItemId();
                                                        if(id!=-1){
                                                            SaveItem saveItem;
                                                            // If costItem fails, the unit is no longer held.
                                                            // Nothing is granted and 物品不存在 is shown.
                                                            if(GameData.playerSave.costItem(item.id.getValue(),1)){
                                                                if(GameData.items[id].type.getValue()<5){
                                                                    saveItem=new SaveItem(id,3,1);
                                                                    GameData.playerSave.items.add(saveItem);
                                                                }else{
                                                                    saveItem=new SaveItem(id);
                                                                    GameData.playerSave.addItem(id,1);
                                                                }
                                                                ((ItemListUI)v).update();
                                                                v.invalidate();
                                                                this.self.save();
                                                                ArrayList<SaveItem> saveItems=new ArrayList<>();
                                                                saveItems.add(saveItem);
                                                                new AddItemDialog(this.self,saveItems).show();
                                                            }else{
                                                                menu3.dialog.dismiss();
                                                                Toast.makeText(this.self,"物品不存在",Toast.LENGTH_SHORT).show();
                                                            }
                                                        }else
                                                            new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请选择需要获得的物品",null).show();
                                                    });
                                                    menu3.dialog.setContentView(layout);
                                                    break;
                                                }
                                                // Type 1 lets the player pick a pet from tb.
                                                // confirmPetSelection consumes one unit, grants the
                                                // pet and, using number, refreshes the list only
                                                // when the last unit was used.
                                                case 1:
                                                    if(GameData.playerSave.pets[GameData.playerSave.pets.length-1]==null){
                                                        menu1.dialog.dismiss();
                                                        ShowMenu menu3=new ShowMenu(this.self);
                                                        menu3.show();
                                                        menu3.setDialogSizewithWidth(0.8d,0.6d);
                                                        LinearLayout layout=new LinearLayout(this.self.getBaseContext());
                                                        layout.setOrientation(LinearLayout.VERTICAL);
                                                        TextView textView3=new TextView(this.self.getBaseContext());
                                                        layout.addView(textView3);
                                                        this.self.setLW(textView3,0.8f,0.08f,0f,0f);
                                                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                        textView3.setGravity(Gravity.CENTER);
                                                        textView3.setTypeface(GameData.font);
                                                        textView3.setTextColor(Color.BLACK);
                                                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                        textView3.setText("选择灵宠");
                                                        ScrollView scrollView1;
                                                        layout.addView(scrollView1=new ScrollView(this.self.getBaseContext()));
                                                        this.self.setLW(scrollView1,0.8f,0.44f,0,0);

                                                        SelectPetListView listView;
                                                        // The pet picker shows this definition's tb ids, and
                                                        // update() fills it before display.
                                                        scrollView1.addView(listView=new SelectPetListView(this.self,GameData.items[item.id.getValue()].tb));
                                                        listView.update();

                                                        TextView button1_1;
                                                        layout.addView(button1_1=new TextView(this.self.getBaseContext()));
                                                        this.self.setLW(button1_1,0.4f,0.06f,0.2f,0.01f);
                                                        button1_1.setGravity(Gravity.CENTER);
                                                        button1_1.setTypeface(GameData.font);
                                                        button1_1.setTextColor(Color.BLACK);
                                                        button1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                                        button1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                        button1_1.setText("确定选择");
                                                        button1_1.setOnTouchListener(new ButtonOnTouch());
                                                        button1_1.setOnClickListener(view3->confirmPetSelection(listView,item,menu3,number,v,menu1,view3));

                                                        menu3.dialog.setContentView(layout);
                                                    }else
                                                        new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","宠物仓库已满!",null).show();
                                                    break;
                                                // Grants a random pet from tb after consuming one
                                                // unit. nextInt(ids.length) gives every entry an
                                                // equal chance, so with 4 entries each has 1 in 4.
                                                case 0:
                                                    if(GameData.playerSave.pets[GameData.playerSave.pets.length-1]==null){
                                                        if(GameData.playerSave.costItem(item.id.getValue(),1)){
                                                            // When this was the last unit, the info dialog
                                                            // closes and the list refreshes. Otherwise the
                                                            // dialog stays open so the next unit can be used
                                                            // straight away.
                                                            if(number==1){
                                                                menu1.dialog.dismiss();
                                                                ((ItemListUI)v).update();
                                                            }
                                                            v.invalidate();
                                                            EncodeInt []ids=GameData.items[item.id.getValue()].tb;
                                                            // The pet is drawn only after costItem succeeded, so
                                                            // a failed cost never grants a pet.
                                                            int id=ids[new Random().nextInt(ids.length)].getValue();
                                                            GameData.playerSave.addPet(id,0,80);
                                                            this.self.save();
                                                            new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","获得宠物"+GameData.pets[id].name+"!",null).show();
                                                        }else{
                                                            menu1.dialog.dismiss();
                                                            Toast.makeText(this.self,"物品不存在",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }else
                                                        new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","宠物仓库已满!",null).show();
                                                    break;
                                                // Consumes one unit and grants a random tb entry as
                                                // SaveItem(id,3,1). Unlike type 0, this type does
                                                // not check pet storage.
                                                case 2:
                                                    if(GameData.playerSave.costItem(item.id.getValue(),1)){
                                                        if(number==1)
                                                            menu1.dialog.dismiss();
                                                        EncodeInt []ids=GameData.items[item.id.getValue()].tb;
                                                        // A new Random is created per use, and
                                                        // nextInt(ids.length) picks any tb index with equal
                                                        // chance.
                                                        SaveItem saveItem=new SaveItem(ids[new Random().nextInt(ids.length)].getValue(),3,1);
                                                        ArrayList<SaveItem> saveItems=new ArrayList<>();
                                                        saveItems.add(saveItem);
                                                        GameData.playerSave.addItem(saveItem);
                                                        ((ItemListUI)v).update();
                                                        v.invalidate();
                                                        this.self.save();
                                                        new AddItemDialog(this.self,saveItems).show();
                                                    }else
                                                        Toast.makeText(this.self,"物品不存在",Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                        }
                                        // Runs after any box handling. The energy value of the
                                        // definition is both the gain added and the margin that
                                        // the limit check below subtracts from 1000.
                                        if(GameData.items[item.id.getValue()].energy!=null){
                                            // An item is usable only while energy is below 1000
                                            // minus the item's energy value, and that value is the
                                            // gain added. With an energy value of 500, use is
                                            // allowed up to 499, and 499 + 500 = 999 stays under
                                            // 1000.
                                            if(GameData.playerSave.energy.getValue()<(1000-GameData.items[item.id.getValue()].energy.getValue())){
                                                // The info dialog closes only on success, so a
                                                // failed costItem leaves it open and shows the
                                                // 物品不存在！ notice.
                                                if(GameData.playerSave.costItem(item.id.getValue(),1)){
                                                    menu1.dialog.dismiss();
                                                    GameData.playerSave.energy.add(GameData.items[item.id.getValue()].energy.getValue());
                                                    ((ItemListUI)v).update();
                                                    v.invalidate();
                                                    this.self.save();
                                                }else
                                                    new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","物品不存在！",null).show();

                                            }else
                                                new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","请在活力低于"+GameData.items[item.id.getValue()].energy.getValue()+"时使用，避免活力溢出后的浪费！",null).show();

                                        }
                                        // Each sdk row is read as a pair, [0] passed to SaveItem
                                        // as the id and [1] as the number. Every row is granted
                                        // after one unit is consumed, and all rows are shown
                                        // together in AddItemDialog.
                                        if(GameData.items[item.id.getValue()].sdk!=null){
                                            if(GameData.playerSave.costItem(item.id.getValue(),1)){
                                                menu1.dialog.dismiss();
                                                ArrayList<SaveItem> saveItems=new ArrayList<>();
                                                for(EncodeInt[] encodeInts:GameData.items[item.id.getValue()].sdk){
                                                    SaveItem item1=new SaveItem(encodeInts[0].getValue(),encodeInts[1].getValue());
                                                    saveItems.add(item1);
                                                    GameData.playerSave.addItem(item1);
                                                }
                                                ((ItemListUI)v).update();
                                                v.invalidate();
                                                this.self.save();
                                                new AddItemDialog(this.self,saveItems).show();
                                            }else
                                                Toast.makeText(this.self,"物品不存在",Toast.LENGTH_SHORT).show();
                                        }

                                    });
                                    TextView textView1_1=new TextView(this.self.getBaseContext());
                                    linearLayout2.addView(textView1_1);
                                    this.self.setLW(textView1_1,0.12f,0.05f,0.32f,0.01f+rate);
                                    textView1_1.setGravity(Gravity.CENTER);
                                    textView1_1.setTypeface(GameData.font);
                                    textView1_1.setTextColor(Color.BLACK);
                                    textView1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    textView1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                    textView1_1.setText("关闭");
                                    textView1_1.setOnTouchListener(new ButtonOnTouch());
                                    textView1_1.setOnClickListener(view2->{
                                        menu1.dialog.dismiss();
                                    });
                                }
                            }else{
                                // Types up to 4. Strengthening is offered while strong is below
                                // 10. The limit is checked both here and inside the charging
                                // callback, because several rounds can run while the panel stays
                                // open.
                                button1.setText("强化");
                                button1.setOnTouchListener(new ButtonOnTouch());
                                button1.setOnClickListener(view2->{
                                    if(item.strong.getValue()<10){
                                        ShowMenu menu2=new ShowMenu(this.self);
                                        menu2.show();
                                        menu2.setDialogSizewithWidth(0.6d,1d);
                                        LinearLayout linearLayout1_1=new LinearLayout(this.self.getBaseContext());
                                        linearLayout1_1.setOrientation(LinearLayout.VERTICAL);
                                        TextView textView1_1_1=new TextView(this.self.getBaseContext());
                                        linearLayout1_1.addView(textView1_1_1);
                                        this.self.setLW(textView1_1_1,0.6f,0.08f,0f,0f);
                                        textView1_1_1.setTypeface(GameData.font);
                                        textView1_1_1.setGravity(Gravity.CENTER);
                                        textView1_1_1.setTextColor(Color.BLACK);
                                        textView1_1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        textView1_1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.06f);
                                        textView1_1_1.setText("强化信息");

                                        EquipmentStrongUI equipmentStrongUI=new EquipmentStrongUI(this.self,item);
                                        linearLayout1_1.addView(equipmentStrongUI);
                                        this.self.setLW(equipmentStrongUI,0.6f,0.84f,0f,0f);

                                        LinearLayout linearLayout2_1=new LinearLayout(this.self.getBaseContext());
                                        linearLayout1_1.addView(linearLayout2_1);
                                        TextView button1_1_1_1=new TextView(this.self.getBaseContext());
                                        linearLayout2_1.addView(button1_1_1_1);
                                        this.self.setLW(button1_1_1_1,0.12f,0.05f,0.02f,0.01f);
                                        button1_1_1_1.setGravity(Gravity.CENTER);
                                        button1_1_1_1.setTypeface(GameData.font);
                                        button1_1_1_1.setTextColor(Color.BLACK);
                                        button1_1_1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        button1_1_1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        button1_1_1_1.setText("强化");
                                        button1_1_1_1.setOnTouchListener(new ButtonOnTouch());
                                        // ProgressDialog gets two callbacks. The first charges the
                                        // round and returns true, or shows a toast and returns
                                        // false. The second raises the item and redraws the views.
                                        ProgressDialog progressDialog=new ProgressDialog(this.self,"强化中","强化成功",()->{
                                            if(item.strong.getValue()<10){
                                                int moneyCost=Function.strongMoney[item.getLevel()];
                                                // Money is tested first, and || short-circuits, so
                                                // costItem runs only when the money suffices. A
                                                // money shortfall therefore takes no materials, and
                                                // a material shortfall leaves money untouched. Each
                                                // round costs 3 of costStrongList[level] plus
                                                // strongMoney[level].
                                                if(GameData.playerSave.money.getValue()<moneyCost||!GameData.playerSave.costItem(Function.costStrongList[item.getLevel()],3)){
                                                    Toast.makeText(this.self,"材料或金钱不足",Toast.LENGTH_SHORT).show();
                                                    return false;
                                                }
                                                GameData.playerSave.money.add(-Function.strongMoney[item.getLevel()]);
                                                Home.roleLayout.invalidate();

                                                return true;
                                            }
                                            Toast.makeText(this.self,"强化已达上限",Toast.LENGTH_SHORT).show();
                                            return false;
                                        },()->{
                                            // When strong reaches addLv, quality rises by one and
                                            // item.att is appended as a new attribute row. Java
                                            // arrays have a fixed length, so the attribute array
                                            // is replaced by a copy one element longer.
                                            if(item.addLv==item.strong.getValue()){
                                                item.quality.add(1);
                                                EncodeInt [][]encds=new EncodeInt[item.attribute.length+1][];
                                                System.arraycopy(item.attribute,0,encds,0,item.attribute.length);
                                                encds[encds.length-1]=item.att;
                                                item.attribute=encds;
                                            }else if(item.addLv==-1&&item.quality.getValue()==3){
                                                if(Function.probability(100)){
                                                    item.quality.add(1);
                                                    EncodeInt [][]encds=new EncodeInt[item.attribute.length+1][];
                                                    System.arraycopy(item.attribute,0,encds,0,item.attribute.length);
                                                    int []as={100,160,256,410};
                                                    // random extra attribute, value between 60% and 100% of the level cap
                                                    Random random=new Random();
                                                    int indexLs=random.nextInt(GameData.attributeTypes.length);
                                                    // Worked example: at level 1 the cap is 160, so minL
                                                    // is 96 and nextInt(160 - 96 + 1) yields 0 to 64,
                                                    // giving a value from 96 to 160 inclusive.
                                                    int minL=(int)(as[item.getLevel()]*0.6f);
                                                    int maxL=as[item.getLevel()];
                                                    encds[encds.length-1]=new EncodeInt[]{new EncodeInt(GameData.attributeTypes[indexLs]),new EncodeInt(minL+random.nextInt(maxL-minL+1))};
                                                    item.attribute=encds;
                                                }
                                            }
                                            // Every successful round raises strong by one and adds
                                            // nextInt(801) + 400 to ft, a value from 400 to 1200.
                                            item.strong.add(1);
                                            item.ft.add(new Random().nextInt(801)+400);
                                            // The strengthen panel, the info dialog's item view
                                            // and the bag list all redraw, so all three show the
                                            // new level.
                                            equipmentStrongUI.invalidate();
                                            itemUI.invalidate();
                                            ((ItemListUI)v).update();
                                            v.invalidate();
                                            Toast.makeText(this.self,"强化成功",Toast.LENGTH_SHORT).show();
                                        });
                                        button1_1_1_1.setOnClickListener(progressDialog);

                                        TextView textView1_1_1_1=new TextView(this.self.getBaseContext());
                                        linearLayout2_1.addView(textView1_1_1_1);
                                        this.self.setLW(textView1_1_1_1,0.12f,0.05f,0.32f,0.01f);
                                        textView1_1_1_1.setGravity(Gravity.CENTER);
                                        textView1_1_1_1.setTypeface(GameData.font);
                                        textView1_1_1_1.setTextColor(Color.BLACK);
                                        textView1_1_1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                        textView1_1_1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                        textView1_1_1_1.setText("关闭");
                                        textView1_1_1_1.setOnTouchListener(new ButtonOnTouch());
                                        textView1_1_1_1.setOnClickListener(view3->{
                                            menu2.dialog.dismiss();
                                        });

                                        menu2.dialog.setContentView(linearLayout1_1);

                                    }else
                                        Toast.makeText(this.self,"强化等级已上限",Toast.LENGTH_SHORT).show();
                                });
                                TextView textView1_0=new TextView(this.self.getBaseContext());
                                linearLayout2.addView(textView1_0);
                                this.self.setLW(textView1_0,0.12f,0.05f,0.1f,0.01f);
                                textView1_0.setGravity(Gravity.CENTER);
                                textView1_0.setTypeface(GameData.font);
                                textView1_0.setTextColor(Color.BLACK);
                                textView1_0.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                textView1_0.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                textView1_0.setText("铸灵");
                                textView1_0.setOnTouchListener(new ButtonOnTouch());
                                // Opens the 铸灵 panel: a five-way radio group that selects the
                                // element, the equipment view, and start and close buttons.
                                textView1_0.setOnClickListener(view0->{
                                    ShowMenu castMenu=new ShowMenu(this.self);
                                    castMenu.show();
                                    castMenu.setDialogSizewithWidth(0.6d,1.08d);
                                    LinearLayout castLayout=new LinearLayout(this.self.getBaseContext());
                                    castLayout.setOrientation(LinearLayout.VERTICAL);
                                    TextView textView3_2=new TextView(this.self.getBaseContext());
                                    castLayout.addView(textView3_2);
                                    this.self.setLW(textView3_2,0.6f,0.08f,0f,0f);
                                    textView3_2.setTypeface(GameData.font);
                                    textView3_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                                    textView3_2.setTextColor(Color.BLACK);
                                    textView3_2.setGravity(Gravity.CENTER);
                                    textView3_2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    textView3_2.setText("铸灵面板");
                                    MagicEquipmentUI equipmentUI=new MagicEquipmentUI(this.self,item,0);
                                    // The selected radio index goes to equipmentUI.update.
                                    // castMagic later reads ui.type and ui.itemDraw from this same
                                    // panel to decide what to charge and create.
                                    RadioGroup radioGroup=new RadioGroup(this.self,new String[]{"金","木","水","火","土"},((index, content) -> {
                                        equipmentUI.update(index);
                                        equipmentUI.invalidate();
                                    }));
                                    castLayout.addView(radioGroup);
                                    this.self.setLW(radioGroup,0.6f,0.06f,0f,0.01f);

                                    castLayout.addView(equipmentUI);
                                    this.self.setLW(equipmentUI,0.6f,0.84f,0,0.01f);

                                    LinearLayout castRow=new LinearLayout(this.self.getBaseContext());
                                    castLayout.addView(castRow);
                                    TextView castStart=new TextView(this.self.getBaseContext());
                                    castRow.addView(castStart);
                                    this.self.setLW(castStart,0.16f,0.05f,0.02f,0.01f);
                                    castStart.setTypeface(GameData.font);
                                    castStart.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.028f);
                                    castStart.setGravity(Gravity.CENTER);
                                    castStart.setTextColor(Color.BLACK);
                                    castStart.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    castStart.setText("开始铸灵");
                                    castStart.setOnTouchListener(new ButtonOnTouch());
                                    // castMagic is the charging callback and
                                    // equipmentUI::invalidate the second one, so the panel redraws
                                    // after each successful cast.
                                    castStart.setOnClickListener(new ProgressDialog(this.self,"铸灵中","铸灵完成",()->castMagic(item,equipmentUI),equipmentUI::invalidate));

                                    TextView castClose=new TextView(this.self.getBaseContext());
                                    castRow.addView(castClose);
                                    this.self.setLW(castClose,0.16f,0.05f,0.24f,0.01f);
                                    castClose.setTypeface(GameData.font);
                                    castClose.setGravity(Gravity.CENTER);
                                    castClose.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.028f);
                                    castClose.setTextColor(Color.BLACK);
                                    castClose.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                    castClose.setText("关闭铸灵");
                                    castClose.setOnTouchListener(new ButtonOnTouch());
                                    castClose.setOnClickListener(view1->{
                                        castMenu.dialog.dismiss();
                                    });

                                    castMenu.dialog.setContentView(castLayout);
                                });
                                TextView textView1_2=new TextView(this.self.getBaseContext());
                                linearLayout2.addView(textView1_2);
                                this.self.setLW(textView1_2,0.12f,0.05f,0.1f,0.01f);
                                textView1_2.setGravity(Gravity.CENTER);
                                textView1_2.setTypeface(GameData.font);
                                textView1_2.setTextColor(Color.BLACK);
                                textView1_2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                                textView1_2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                                textView1_2.setText("分解");
                                textView1_2.setOnTouchListener(new ButtonOnTouch());
                                textView1_2.setOnClickListener(view3->{
                                    // SelectDialog asks for confirmation. Only its confirm
                                    // callback closes the info dialog and breaks the equipment
                                    // down.
                                    new SelectDialog(this.self,0.4f,0.6f,0.08f,"提示","确认要分解这件装备吗？",()->{
                                        menu1.dialog.dismiss();
                                        // costItem(item) is passed this SaveItem itself rather
                                        // than an id and count. When it returns false, nothing is
                                        // granted and 装备不存在 is shown.
                                        if(GameData.playerSave.costItem(item)){
                                            ArrayList<SaveItem> list=new ArrayList<>();
                                            Object levelTexts=SaveItem.levelTexts;
                                            // The reward id is chosen by level and the count by
                                            // quality. Level 2 with quality 3 gives 5 of item 202.
                                            // Both getLevel and getQuality must fall in 0 to 4 to
                                            // index these arrays.
                                            list.add(new SaveItem(new int[]{200,201,202,203,204}[item.getLevel()], new int[]{1,2,3,5,8}[item.getQuality()]));
                                            GameData.playerSave.addItem(list.get(0));
                                            ((ItemListUI)v).update();
                                            v.invalidate();
                                            this.self.save();
                                            // Tapping the reward in AddItemDialog opens an info
                                            // dialog for it, sized 1.0 for types below 5 and 0.6
                                            // otherwise.
                                            ItemClick itemClick=(v2, item1) -> {
                                                ShowMenu menu2=new ShowMenu(this.self);
                                                menu2.show();
                                                menu2.setDialogSizewithWidth(0.6d,item1.getType()<5?1d:0.6d);
                                                LinearLayout linearLayout1_1=new LinearLayout(this.self.getBaseContext());
                                                linearLayout1_1.setOrientation(LinearLayout.VERTICAL);
                                                TextView textView1_1_1=new TextView(this.self.getBaseContext());
                                                linearLayout1_1.addView(textView1_1_1);
                                                this.self.setLW(textView1_1_1,0.6f,0.08f,0f,0f);
                                                textView1_1_1.setGravity(Gravity.CENTER);
                                                textView1_1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.04f);
                                                textView1_1_1.setTypeface(GameData.font);
                                                textView1_1_1.setTextColor(Color.BLACK);
                                                textView1_1_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.006f,0xff8d6e63));
                                                textView1_1_1.setText("物品信息");
                                                ItemUI itemUI1=new ItemUI(this.self,item1,null);
                                                linearLayout1_1.addView(itemUI1);
                                                this.self.setLW(itemUI1,0.6f,item1.getType()<5 ? 0.84f:0.44f,0,0);
                                                menu2.dialog.setContentView(linearLayout1_1);
                                            };
                                            new AddItemDialog(this.self,list,itemClick).show();
                                        }else{
                                            Toast.makeText(this.self,"装备不存在",Toast.LENGTH_SHORT).show();
                                        }
                                    }).show();
                                });

                            }

                            menu1.dialog.setContentView(linearLayout1);
                        }));

                        // Filter tabs set the list's type range: 全部 0 to 10, 装备 0 to 4, 消耗 5, 材料
                        // 6, 其他 7. The list then re-reads at once.
                        RadioGroup radioGroup=new RadioGroup(this.self,new String[]{"全部","装备","消耗","材料","其他"},((index, content) -> {
                            switch(index){
                                case 0:
                                    itemList.minType=0;
                                    itemList.maxType=10;
                                    break;
                                case 1:
                                    itemList.minType=0;
                                    itemList.maxType=4;
                                    break;
                                case 2:
                                    itemList.minType=5;
                                    itemList.maxType=5;
                                    break;
                                case 3:
                                    itemList.minType=6;
                                    itemList.maxType=6;
                                    break;
                                case 4:
                                    itemList.minType=7;
                                    itemList.maxType=7;
                                    break;
                            }
                            itemList.update();
                        }));
                        // Both the tabs and the button row are inserted at index 1, the row
                        // afterwards, so the final order is title, button row, filter tabs, then
                        // the scroll list.
                        linearLayout.addView(radioGroup,1);

                        LinearLayout linearLayout1;
                        linearLayout.addView(linearLayout1=new LinearLayout(this.self.getBaseContext()),1);
                        TextView textView2=new TextView(this.self.getBaseContext());
                        linearLayout1.addView(textView2);
                        this.self.setLW(textView2,0.18f,0.05f,0.02f,0.01f);
                        textView2.setGravity(Gravity.CENTER);
                        textView2.setTypeface(GameData.font);
                        textView2.setTextColor(Color.BLACK);
                        textView2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                        textView2.setText("背包整理");
                        textView2.setOnTouchListener(new ButtonOnTouch());
                        textView2.setOnClickListener(view2->{
                            // Two sorts in sequence. Collections.sort is stable, so sorting by
                            // quality descending and then by type ascending leaves items grouped
                            // by type with higher quality first inside each group. For example,
                            // [type 5 q1, type 0 q2, type 0 q4] becomes [type 0 q4, type 0 q2,
                            // type 5 q1].
                            Collections.sort(GameData.playerSave.items, (saveItem, t1) -> {
                                if(saveItem.getQuality() < t1.getQuality())
                                    return 1;
                                else if(saveItem.getQuality() > t1.getQuality())
                                    return -1;
                                return 0;
                            });
                            Collections.sort(GameData.playerSave.items, (saveItem, t1) -> {
                                if(saveItem.getType() > t1.getType())
                                    return 1;
                                else if(saveItem.getType() < t1.getType())
                                    return -1;
                                return 0;
                            });
                            // The sort reorders playerSave.items in place, so the list re-reads
                            // that order and redraws.
                            itemList.update();
                            itemList.invalidate();
                        });

                        TextView textView2_1=new TextView(this.self.getBaseContext());
                        linearLayout1.addView(textView2_1);
                        this.self.setLW(textView2_1,0.18f,0.05f,0.4f,0.01f);
                        textView2_1.setGravity(Gravity.CENTER);
                        textView2_1.setTypeface(GameData.font);
                        textView2_1.setTextColor(Color.BLACK);
                        textView2_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView2_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                        textView2_1.setText("一键分解");
                        textView2_1.setOnTouchListener(new ButtonOnTouch());
                        // A single GcDialog, built with this bag list, is itself the click
                        // listener for 一键分解.
                        textView2_1.setOnClickListener(new GcDialog(this.self,itemList));

                        // The tabs get their size only after being inserted into the layout, as
                        // setLW is applied to views that already have a parent here.
                        this.self.setLW(radioGroup,0.8f,0.08f,0f,0.01f);

                        embedMenu.dialog.setContentView(linearLayout);
                    });

                    break;
            }
        }

        this.addView(lastLayout=new LinearLayout(this.self.getBaseContext()));
        layoutParams=(FrameLayout.LayoutParams)lastLayout.getLayoutParams();
        layoutParams.width=(int)(this.self.width*0.95f);
        layoutParams.height=(int)(this.self.width*0.1f);
        // The second row sits 0.13 width above the bottom edge. At 1080 by 2340 that is 2340 - 140
        // = 2199 px.
        layoutParams.topMargin=(int)(this.self.height-this.self.width*0.13f);
        layoutParams.leftMargin=(int)(this.self.width*0.025f);
        lastLayout.setLayoutParams(layoutParams);
        String []lastTexts={"灵田","探索","图鉴","寄售","转盘","邮件"};
        for(int i=0;i<lastTexts.length;i++){
            TextView textView=new TextView(this.self.getBaseContext());
            lastLayout.addView(textView);
            this.self.setLW(textView,0.14f,0.08f,0.01786f,0.01f);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
            textView.setTypeface(GameData.font);
            textView.setBackground(drawable);
            textView.setGravity(Gravity.CENTER);
            textView.setText(lastTexts[i]);
            // A copy of i is needed because the click lambda can capture only effectively final
            // locals, and the loop variable changes.
            int finalI = i;
            textView.setOnTouchListener(new TextViewOnTouch());
            // Unlike the first row, the label switch here runs inside the listener, on every
            // click, so each press builds its dialog from scratch.
            textView.setOnClickListener(view->{
                switch(lastTexts[finalI]){
                    case "寄售":{
                        ShowMenu sh=new ShowMenu(this.self);
                        sh.show();
                        sh.setDialogSizewithWidth(0.8d,1.4d);
                        LinearLayout linearLayout=new LinearLayout(this.self.getBaseContext());
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        TextView textView1=new TextView(this.self.getBaseContext());
                        linearLayout.addView(textView1);
                        this.self.setLW(textView1,0.8f,0.08f,0f,0f);
                        textView1.setTypeface(GameData.font);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView1.setTextColor(Color.BLACK);
                        textView1.setGravity(Gravity.CENTER);
                        textView1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView1.setText("寄售行");

                        ScrollView s1=new ScrollView(this.self);
                        SaleView saleView;
                        linearLayout.addView(s1);
                        this.self.setLW(s1,0.8f,1.22f,0.0f,0.0f);
                        s1.addView(saleView=new SaleView(this.self));

                        LinearLayout linearLayout1=new LinearLayout(this.self.getBaseContext());
                        linearLayout.addView(linearLayout1);
                        TextView textView2=new TextView(this.self.getBaseContext());
                        linearLayout1.addView(textView2);
                        this.self.setLW(textView2,0.2f,0.06f,0.02f,0.02f);
                        textView2.setTypeface(GameData.font);
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.036f);
                        textView2.setTextColor(Color.BLACK);
                        textView2.setGravity(Gravity.CENTER);
                        textView2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView2.setText("刷新页面");
                        textView2.setOnTouchListener(new ButtonOnTouch());
                        textView2.setOnClickListener(view1->{
                            // Refresh sends saleView.idList as JSON in the data field with state 0
                            // to a script under Function.server, and parses the reply as an int
                            // array. The view work is wrapped in runOnUiThread because Android
                            // views may be changed only on the UI thread.
                            Function.HttpContent(Function.server+"/zalbevio/selectSaleNum.php?",new String[]{"data","state"},new String[]{GameData.gson.toJson(saleView.idList),"0"},s->{
                                this.self.runOnUiThread(()->{
                                    saleView.update(GameData.gson.fromJson(s,int[].class));
                                    saleView.invalidate();
                                    Toast.makeText(this.self,"刷新成功",Toast.LENGTH_SHORT).show();
                                });
                                return false;
                            });
                        });
                        TextView textView3=new TextView(this.self.getBaseContext());
                        linearLayout1.addView(textView3);
                        this.self.setLW(textView3,0.2f,0.06f,0.36f,0.02f);
                        textView3.setTypeface(GameData.font);
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.036f);
                        textView3.setTextColor(Color.BLACK);
                        textView3.setGravity(Gravity.CENTER);
                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView3.setText("物品寄售");
                        textView3.setOnTouchListener(new ButtonOnTouch());
                        textView3.setOnClickListener(view1->{
                            ShowMenu menu=new ShowMenu(this.self);
                            menu.show();
                            menu.setDialogSizewithWidth(0.8d,1.2d);
                            LinearLayout linearLayout2=new LinearLayout(this.self.getBaseContext());
                            linearLayout2.setOrientation(LinearLayout.VERTICAL);
                            TextView textView4=new TextView(this.self.getBaseContext());
                            linearLayout2.addView(textView4);
                            this.self.setLW(textView4,0.8f,0.08f,0f,0f);
                            textView4.setTypeface(GameData.font);
                            textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                            textView4.setTextColor(Color.BLACK);
                            textView4.setGravity(Gravity.CENTER);
                            textView4.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                            textView4.setText("物品寄售");

                            // send view and goods list reference each other through this array
                            View[] views=new View[2];
                            // SendView is constructed while views[1] is still null. SendListView
                            // fills that slot below, so SendView can rely on views[1] only after
                            // construction has finished.
                            SendView sendView=new SendView(this.self,views);
                            views[0]=sendView;
                            linearLayout2.addView(sendView);
                            this.self.setLW(sendView,0.8f,0.43f,0,0);

                            TextView textView5=new TextView(this.self.getBaseContext());
                            linearLayout2.addView(textView5);
                            this.self.setLW(textView5,0.16f,0.05f,0.02f,0.0f);
                            textView5.setTypeface(GameData.font);
                            textView5.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.032f);
                            textView5.setTextColor(Color.BLACK);
                            textView5.setGravity(Gravity.CENTER);
                            textView5.setBackground(GameData.getTAGDrawable(this.self,0.01f,0.004f,0xff8d6e63));
                            textView5.setText("货品列表");

                            ScrollView s2;
                            linearLayout2.addView(s2=new ScrollView(this.self.getBaseContext()));
                            // views[1] is assigned inline, so the SendListView constructor already
                            // receives the array with views[0] set to the send view.
                            s2.addView(views[1]=new SendListView(this.self,views));

                            menu.dialog.setContentView(linearLayout2);
                        });

                        sh.dialog.setContentView(linearLayout);
                        break;
                    }
                    case "邮件":{
                        ShowMenu menu=new ShowMenu(this.self);
                        menu.show();
                        menu.setDialogSizewithWidth(0.8d,1.05d);
                        LinearLayout linearLayout1=new LinearLayout(this.self.getBaseContext());
                        linearLayout1.setOrientation(LinearLayout.VERTICAL);
                        TextView textView2=new TextView(this.self.getBaseContext());
                        linearLayout1.addView(textView2);
                        this.self.setLW(textView2,0.8f,0.08f,0f,0);
                        textView2.setTypeface(GameData.font);
                        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView2.setTextColor(Color.BLACK);
                        textView2.setGravity(Gravity.CENTER);
                        textView2.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView2.setText("邮件");

                        EmailListView emailListView;
                        // The mail dialog holds only a title and an EmailListView sized to 0.97 of
                        // the dialog's 1.05.
                        linearLayout1.addView(emailListView=new EmailListView(this.self));
                        this.self.setLW(emailListView,0.8f,0.97f,0f,0f);

                        menu.dialog.setContentView(linearLayout1);
                        break;
                    }
                    case "转盘":{
                        ShowMenu menu1=new ShowMenu(this.self);
                        menu1.show();
                        menu1.setDialogSizewithWidth(0.8d,1.1d);
                        LinearLayout linearLayout2=new LinearLayout(this.self.getBaseContext());
                        linearLayout2.setOrientation(LinearLayout.VERTICAL);
                        TextView textView3=new TextView(this.self.getBaseContext());
                        linearLayout2.addView(textView3);
                        this.self.setLW(textView3,0.8f,0.08f,0f,0f);
                        textView3.setTypeface(GameData.font);
                        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.05f);
                        textView3.setTextColor(Color.BLACK);
                        textView3.setGravity(Gravity.CENTER);
                        textView3.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView3.setText("幸运转盘");

                        TurnTableUI turnTableUI;
                        // TurnTableUI is given its pixel size, 0.8 of screen width, which is 864
                        // px on a 1080 px screen.
                        linearLayout2.addView(turnTableUI=new TurnTableUI(this.self,(int)(this.self.width*0.8f)));
                        this.self.setLW(turnTableUI,0.8f,0.8f,0f,0f);

                        TextView textView1_1=new TextView(this.self.getBaseContext());
                        linearLayout2.addView(textView1_1);
                        this.self.setLW(textView1_1,0.76f,0.1f,0.02f,0.01f);
                        textView1_1.setTextColor(Color.BLACK);
                        textView1_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.03f);
                        textView1_1.setTypeface(GameData.font);
                        textView1_1.setText("*转动一次转盘需要消耗一颗灵晶，并提高一点幸运值,幸运达到满值后，必定获得水晶\n转盘转动时，请勿退出游戏，极大概率导致奖励被吞！");

                        TextView textView2_1=new TextView(this.self.getBaseContext());
                        linearLayout2.addView(textView2_1);
                        this.self.setLW(textView2_1,0.4f,0.08f,0.2f,0.02f);
                        textView2_1.setTypeface(GameData.font);
                        textView2_1.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.self.width*0.06f);
                        textView2_1.setTextColor(Color.BLACK);
                        textView2_1.setGravity(Gravity.CENTER);
                        textView2_1.setBackground(GameData.getTAGDrawable(this.self,0.02f,0.004f,0xff8d6e63));
                        textView2_1.setText("关闭");
                        textView2_1.setOnTouchListener(new ButtonOnTouch());
                        textView2_1.setOnClickListener(view0->{
                            // Closing is refused while turnOn is true. isShow is cleared before
                            // the dialog is dismissed.
                            if(!turnTableUI.turnOn){
                                turnTableUI.isShow=false;
                                menu1.dialog.dismiss();
                            }else
                                new ToastDialog(this.self,0.4f,0.6f,0.08f,"提示","转盘转动中！",null).show();
                        });

                        menu1.dialog.setContentView(linearLayout2);
                        // The dialog ignores the back button and touches outside it, so this close
                        // button, which refuses while the wheel turns, is the only way to leave.
                        menu1.dialog.setCancelable(false);
                        menu1.dialog.setCanceledOnTouchOutside(false);
                        break;
                    }
                }
            });
        }
    }
    /**
     * Empty. All setup takes place in the constructor.
     */
    public void onCreate(){

    }

    /**
     * Confirms a pet chosen in a SelectPetListView opened by a box-1 item. It consumes one unit,
     * grants the pet through addPet(id,0,80), saves, and announces the pet by name. value is the
     * stack size before use, so only a stack of 1 refreshes the bag list. No selection (-1) just
     * shows a prompt and consumes nothing.
     */
    void confirmPetSelection(SelectPetListView petList, SaveItem item, ShowMenu menu, int value, View listView, ShowMenu menu1, View anchorView) {
        int petId = petList.getPetId();
        if (petId != -1) {
            if (GameData.playerSave.costItem(item.id.getValue(), 1)) {
                // On success only the pet picker closes, and the item info dialog menu1 stays
                // open. On failure menu1 closes instead and 物品不存在 is shown.
                menu.dialog.dismiss();
                if (value == 1) {
                    ((ItemListUI) listView).update();
                }
                GameData.playerSave.addPet(petId, 0, 80);
                self.save();
                listView.invalidate();
                new ToastDialog(self, 0.4f, 0.6f, 0.08f, "提示", "获得宠物" + GameData.pets[petId].name + "!", null).show();
            } else {
                menu1.dialog.dismiss();
                Toast.makeText(self, "物品不存在", Toast.LENGTH_SHORT).show();
            }
        } else {
            new ToastDialog(self, 0.4f, 0.6f, 0.08f, "提示", "请选择需要获得的灵宠", null).show();
        }
    }


    /**
     * Shows the 合成提示 prompt for an item with a recipe. getSyn()[0] is used as the result id and
     * getSyn()[1] as the units per batch. SynItemView previews the count chosen when the prompt
     * opened, and the confirm button re-reads the bar and converts only whole batches.
     */
    void showSynthesisDialog(SelectBarView countBar, SaveItem item, View listView, ShowMenu menu, MainActivity activity, View anchorView) {
        // a single item has no count bar
        int count = countBar == null ? 1 : countBar.getNumber();
        int material = item.getSyn()[1].getValue();
        ShowMenu synMenu = new ShowMenu(self);
        synMenu.show();
        synMenu.setDialogSizewithWidth(0.6d, 0.4d);
        LinearLayout synLayout = new LinearLayout(self.getBaseContext());
        synLayout.setOrientation(LinearLayout.VERTICAL);
        TextView synTitle = new TextView(self.getBaseContext());
        synLayout.addView(synTitle);
        self.setLW(synTitle, 0.6f, 0.08f, 0, 0);
        synTitle.setTextColor(Color.BLACK);
        synTitle.setGravity(Gravity.CENTER);
        synTitle.setTypeface(GameData.font);
        synTitle.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
        synTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
        synTitle.setText("合成提示");
        SynItemView synItemView = new SynItemView(self, item.id.getValue(), item.getSyn(), count);
        synLayout.addView(synItemView);
        self.setLW(synItemView, 0.6f, 0.24f, 0, 0);
        LinearLayout synRow = new LinearLayout(self.getBaseContext());
        synLayout.addView(synRow);
        TextView synConfirm = new TextView(self.getBaseContext());
        synRow.addView(synConfirm);
        self.setLW(synConfirm, 0.12f, 0.05f, 0.02f, 0.01f);
        synConfirm.setGravity(Gravity.CENTER);
        synConfirm.setTypeface(GameData.font);
        synConfirm.setTextColor(Color.BLACK);
        synConfirm.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
        synConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
        synConfirm.setText("合成");
        synConfirm.setOnTouchListener(new ButtonOnTouch());
        synConfirm.setOnClickListener(v -> {
            // only whole batches are consumed
            int costCount = (countBar == null ? 1 : countBar.getNumber()) / item.getSyn()[1].getValue() * item.getSyn()[1].getValue();
            // With 7 selected and 3 per batch, 7 / 3 * 3 = 6 units are taken and 6 / 3 = 2 results
            // granted. Fewer than 3 selected takes 0 and grants 0.
            GameData.playerSave.costItem(item.id.getValue(), costCount);
            GameData.playerSave.addItem(item.getSyn()[0].getValue(), costCount / item.getSyn()[1].getValue());
            ((ItemListUI) listView).update();
            listView.invalidate();
            // Both the item info dialog and this prompt close after converting, since the stack
            // shown has changed.
            menu.dialog.dismiss();
            synMenu.dialog.dismiss();
            Toast.makeText(self, "合成成功", Toast.LENGTH_SHORT).show();
        });
        TextView synCancel = new TextView(self.getBaseContext());
        synRow.addView(synCancel);
        self.setLW(synCancel, 0.12f, 0.05f, 0.32f, 0.01f);
        synCancel.setGravity(Gravity.CENTER);
        synCancel.setTypeface(GameData.font);
        synCancel.setTextColor(Color.BLACK);
        synCancel.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
        synCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
        synCancel.setText("取消");
        synCancel.setOnTouchListener(new ButtonOnTouch());
        synCancel.setOnClickListener(v -> synMenu.dialog.dismiss());
        synMenu.dialog.setContentView(synLayout);
    }

    /**
     * Progress callback for casting. It consumes 5 of the material shown in the cast panel and
     * replaces the magic at getMagicIndex with a new one of the panel's chosen type. It charges
     * magicMoneyCost for the item's level and returns true. With all three slots filled, or too
     * few materials or money, it refuses, charging nothing, and returns false.
     */
    private boolean castMagic(SaveItem item, MagicEquipmentUI ui) {
        // The slot is found before anything is charged, so an item with no open slot is refused at
        // no cost.
        int index = item.getMagicIndex();
        if (index == -1) {
            Toast.makeText(self, "铸灵槽位已满", Toast.LENGTH_SHORT).show();
            return false;
        }
        int money = GameData.playerSave.money.getValue();
        int moneyCost = Function.magicMoneyCost[item.getLevel()];
        // Money is tested first and || short-circuits, so materials are taken only when the money
        // suffices. The material id comes from the panel's item drawing, ui.itemDraw.item, and 5
        // units are needed.
        if (money < moneyCost || !GameData.playerSave.costItem(ui.itemDraw.item.id.getValue(), 5)) {
            Toast.makeText(self, "材料或金钱不足", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The new entry is built from ui.type, the element set through the panel's radio group,
        // and it overwrites the slot found above.
        item.magicList[index] = item.onCreateMagic(ui.type);
        GameData.playerSave.money.add(-Function.magicMoneyCost[item.getLevel()]);
        // The header redraws so it shows the money after the casting cost.
        roleLayout.invalidate();
        return true;
    }

}
