/*
 * Lists the player's consignable items in a five-column grid and runs the consignment flow for one
 * of them. update filters the saved items into ItemDraw cells with fixed rectangles and computes
 * the view height. onDraw paints those cells, and the touch listener hit-tests the same
 * rectangles. Releasing on the item that was pressed opens a dialog with the item details, a price
 * selector and consign/close buttons. Consigning removes the item locally, posts it to the server,
 * and on the UI thread updates or restores the save according to the reply. It then rebuilds this
 * grid and refreshes the view in views[0].
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SendListView extends View {
    /**
     * Only views[0] is used, and it must be a SendView because the success branches cast it.
     */
    View[]views;
    MainActivity self;
    Paint paint=new Paint();
    /**
     * Rebuilt from scratch by update. It holds one entry per eligible item, in save order.
     */
    ArrayList<ItemDraw> itemDraws=new ArrayList<>();
    /**
     * Derived by update and returned by onMeasure.
     */
    int height;
    float size,margin;
    public SendListView(MainActivity self,View[]views) {
        super(self.getBaseContext());
        this.self=self;
        paint.setTypeface(GameData.font);
        // size and margin must be set before update is called, because update computes every
        // rectangle and the height from them.
        size=self.width*0.14f;
        margin=self.width*0.1f/6;
        this.views=views;
        update();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A press marks every cell under the finger, and the release decides
                        // whether it becomes a tap.
                        for (ItemDraw itemDraw :itemDraws){
                            if (itemDraw.rectF.contains(event.getX(),event.getY()))
                                itemDraw.isTouch=true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        for (ItemDraw itemDraw : itemDraws){
                            // The dialog opens only if the same cell was both pressed and released
                            // inside. Sliding off a cell before lifting cancels it.
                            if (itemDraw.isTouch&&itemDraw.rectF.contains(event.getX(),event.getY())){
                                ShowMenu showMenu=new ShowMenu(self);
                                showMenu.show();
                                // Item types below 5 get the taller dialog, matching the larger
                                // ItemUI height below.
                                showMenu.setDialogSizewithWidth(0.6,itemDraw.item.getType()<5?1.08:0.68);
                                LinearLayout linearLayout=new LinearLayout(self.getBaseContext());
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                TextView textView=new TextView(self.getBaseContext());
                                linearLayout.addView(textView);
                                self.setLW(textView,0.6f,0.08f,0,0);
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
                                textView.setTypeface(GameData.font);
                                textView.setTextColor(Color.BLACK);
                                textView.setBackground(GameData.getTAGDrawable(self,0.02f,0.006f,0xff8d6e63));
                                textView.setText("物品信息");

                                ItemUI itemUI=new ItemUI(self,itemDraw.item,null);
                                linearLayout.addView(itemUI);
                                self.setLW(itemUI,0.6f,itemDraw.item.getType()<5?0.84f:0.44f,0,0);

                                // getNumber on this bar is later sent as the sale price.
                                SelectBarView selectBarView=new SelectBarView(self,200000,2000000);
                                linearLayout.addView(selectBarView);
                                self.setLW(selectBarView,0.58f,0.07f,0.01f,0.01f);

                                LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
                                linearLayout.addView(linearLayout1);

                                TextView textView1=new TextView(self.getBaseContext());
                                linearLayout1.addView(textView1);
                                self.setLW(textView1,0.16f,0.05f,0.02f,0.02f);
                                textView1.setTypeface(GameData.font);
                                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                                textView1.setBackground(GameData.getTAGDrawable(self,0.02f,0.006f,0xff8d6e63));
                                textView1.setGravity(Gravity.CENTER);
                                textView1.setTextColor(Color.BLACK);
                                textView1.setText("寄售");
                                textView1.setOnTouchListener(new ButtonOnTouch());
                                textView1.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog closes before the request, and costItem
                                        // removes the item from the save first. A false return
                                        // means the item is no longer held, which leads to the
                                        // not-found message.
                                        showMenu.dialog.dismiss();
                                        if (GameData.playerSave.costItem(itemDraw.item)) {
                                            // Attributes are packed as pairs of values into a
                                            // fixed 5×2 array for JSON. Rows past attribute.length
                                            // stay 0, and the item is expected to have at most 5
                                            // attributes or the loop indexes past the array.
                                            int[][] ability=new int[5][2];
                                            for (int i=0;i< itemDraw.item.attribute.length;i++){
                                                ability[i][0]= itemDraw.item.attribute[i][0].getValue();
                                                ability[i][1]= itemDraw.item.attribute[i][1].getValue();
                                            }
                                            try {
                                                // The waiting dialog stays open until the callback
                                                // dismisses it on the UI thread.
                                                InterDialog interDialog=new InterDialog(self);
                                                // The player's user name is sent for both user and
                                                // save. The yan value uses integer division by
                                                // 288000 and then multiplies by 128, so it only
                                                // changes once every 288 seconds.
                                                Function.HttpContent(Function.server+"/zalbevio/sale.php?",
                                                    new String[]{"user", "id", "type", "price","save","attribute","yan"}, new String[]{
                                                    GameData.playerSave.user,
                                                        String.valueOf(itemDraw.item.id.getValue()),
                                                        String.valueOf(itemDraw.item.getType()),
                                                        String.valueOf(selectBarView.getNumber()),
                                                        GameData.playerSave.user,
                                                        GameData.gson.toJson(ability),
                                                        String.valueOf(System.currentTimeMillis()/288000L*128L)
                                                },
                                                    new HttpCallback() {
                                                        @Override
                                                        public boolean call(String result) {
                                                            // The callback may run off the main thread, so every
                                                            // dialog, save change and view refresh is posted to
                                                            // the UI thread.
                                                            self.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    interDialog.dialog.dismiss();
                                                                    // Replies "0" and "1" both count as success. They
                                                                    // use up one consignment from saleNum, set saleTime
                                                                    // to three seconds from now and refresh the
                                                                    // SendView. "-1" shows an error without returning
                                                                    // the item, and every other reply puts the item back
                                                                    // into the save.
                                                                    switch (result){
                                                                        case "0":
                                                                            GameData.playerSave.saleNum.add(-1);
                                                                            GameData.playerSave.saleTime=(int)(System.currentTimeMillis()/1000+3);
                                                                            ((SendView)views[0]).update();
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","寄售成功，等待系统后台操作中...",null).show();
                                                                            break;
                                                                        case "1":
                                                                            GameData.playerSave.saleNum.add(-1);
                                                                            GameData.playerSave.saleTime=(int)(System.currentTimeMillis()/1000+3);
                                                                            ((SendView)views[0]).update();
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","物品寄售成功！",null).show();
                                                                            break;
                                                                        case "2":
                                                                            GameData.playerSave.addItem(itemDraw.item);//失败是返还
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","网络连接异常，请稍后再试",null).show();
                                                                            break;
                                                                        case "404":
                                                                            GameData.playerSave.addItem(itemDraw.item);//失败是返还
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","数据请求失败！",null).show();
                                                                            break;
                                                                        case "-1":
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","装备数据异常！",null).show();
                                                                            break;
                                                                        case "4":
                                                                            GameData.playerSave.addItem(itemDraw.item);//失败是返还
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","本日寄售次数已用完",null).show();
                                                                            break;
                                                                        case "5":
                                                                            GameData.playerSave.addItem(itemDraw.item);//失败是返还
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示","系统时间错误",null).show();
                                                                            break;
                                                                        default:
                                                                            GameData.playerSave.addItem(itemDraw.item);//失败是返还
                                                                            new ToastDialog(self,0.4f,0.6f,0.08f,"提示",result,null).show();
                                                                            break;
                                                                    }
                                                                    // Runs for every reply, so the save and this grid
                                                                    // always reflect whether the item was returned.
                                                                    self.save();
                                                                    update();
                                                                    invalidate();
                                                                }
                                                            });
                                                            return false;
                                                        }
                                                    });
                                            } catch (Exception e) {
                                                // A failure while starting the request is rethrown
                                                // unchecked. At that point the item has already been
                                                // taken by costItem.
                                                throw new RuntimeException(e);
                                            }
                                        }
                                        else {
                                            new ToastDialog(self, 0.4f, 0.6f, 0.08f, "提示", "该物品不存在！", null).show();
                                        }
                                    }
                                });

                                TextView textView2=new TextView(self.getBaseContext());
                                linearLayout1.addView(textView2);
                                self.setLW(textView2,0.16f,0.05f,0.24f,0.02f);
                                textView2.setTypeface(GameData.font);
                                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.032f);
                                textView2.setBackground(GameData.getTAGDrawable(self,0.02f,0.006f,0xff8d6e63));
                                textView2.setGravity(Gravity.CENTER);
                                textView2.setTextColor(Color.BLACK);
                                textView2.setText("关闭");
                                textView2.setOnTouchListener(new ButtonOnTouch());
                                textView2.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMenu.dialog.dismiss();
                                    }
                                });

                                showMenu.dialog.setContentView(linearLayout);

                            }
                            // Runs for every cell on release, so no press state survives into the
                            // next gesture.
                            itemDraw.isTouch=false;
                        }
                        break;

                    // An interrupted or exited gesture drops all press marks, so no later release
                    // can open a dialog.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        for (ItemDraw itemDraw :itemDraws){
                            itemDraw.isTouch=false;
                        }
                        break;
                }
                invalidate();
                return true;
            }
        });
    }
    /**
     * Keeps only items with type below 5, quality 3, level 3 and strong 0. Each gets a size × size
     * cell, and cells are separated and bordered by margin.
     */
    public void update(){
        itemDraws.clear();
        int number=0;
        for (SaveItem saveItem: GameData.playerSave.items){
            if (
                saveItem.getType()<5&&
                    saveItem.quality.getValue()==3&&
                    saveItem.getLevel()==3&&
                    saveItem.strong.getValue()==0
            ){
                ItemDraw itemDraw=new ItemDraw();
                // Column is number % 5 and row is number / 5. The seventh match (number 6) is in
                // column 1, row 1, so left = top = size + 2·margin.
                itemDraw.rectF.left=size*(number%5)+(1+number%5)*margin;
                itemDraw.rectF.right=itemDraw.rectF.left+size;
                itemDraw.rectF.top=size*(number/5)+(1+number/5)*margin;
                itemDraw.rectF.bottom=itemDraw.rectF.top+size;
                itemDraw.item=saveItem;
                itemDraws.add(itemDraw);
                number++;
            }
        }
        // Java's integer division truncates toward zero, so with no matches (-1)/5 is 0. The view
        // still reserves one row, size + 2·margin high. Six matches give two rows: 2·(size +
        // margin) + margin.
        height=(int)((((number-1)/5)+1)*(size+margin)+margin);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, height);
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDraw itemDraw: itemDraws){
            itemDraw.drawItem(canvas,paint);
        }
    }
}
