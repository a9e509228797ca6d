/*
 * Builds a crafting panel that shows one recipe, meaning the item it produces and the item and
 * money it costs, and runs that recipe when the make button is released. A touch listener tracks
 * presses on the close and make buttons. A completed make goes through ProgressDialog: its
 * CostItem callback checks and deducts the cost, then the Runnable creates the result, stores it
 * in GameData.playerSave, saves and opens an AddItemDialog. onDraw and drawItemView read the id,
 * costItem and costMoney fields, which MakeListView reassigns before calling invalidate. Equipment
 * recipes also keep a per-tier counter in the save that forces a quality-3 result after nine makes
 * in a row without one.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class MakeItemView extends View {
    /**
     * Host activity; its width is the unit for every coordinate and size in this view.
     */
    MainActivity self;
    /**
     * Square slot for the cost item tile, near the top-left, with sides 0.14 of the screen width.
     */
    RectF costRect = new RectF();
    /**
     * Square slot for the produced item tile below the cost slot; onDraw draws it, but the touch
     * listener tests a different rectangle with the same name.
     */
    RectF makeRect = new RectF();
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    /**
     * Close calls dismiss on this field, and it is never assigned in this class, so it has to be
     * set from outside before close can be tapped.
     */
    Dialog dialog;
    /**
     * Money charged per make; it is compared with the save's money and then deducted from it.
     */
    int costMoney;
    /**
     * Recipe result: 10001 to 10004 select an equipment tier, and smaller values index
     * GameData.items.
     */
    int id;
    /**
     * Item id and count consumed per make.
     */
    SaveItem costItem;
    public MakeItemView(MainActivity self,SaveItem costItem,int id,int costMoney)
    {
        super(self.getBaseContext());
        this.self=self;

        textPaint.setTypeface(GameData.font);

        costRect.left=0.02f*self.width;
        costRect.top=0.14f*self.width;
        costRect.right=0.16f*self.width;
        costRect.bottom=0.28f*self.width;
        this.costItem=costItem;

        this.id=id;
        makeRect.left=0.02f*self.width;
        makeRect.top=0.35f*self.width;
        makeRect.right=0.16f*self.width;
        makeRect.bottom=0.49f*self.width;
        this.costMoney=costMoney;

        // Close button area, matching the bar drawn at x 0.02, y 0.84 in onDraw.
        final RectF cancelRect=new RectF();
        cancelRect.left=0.02f*self.width;
        cancelRect.top=0.84f*self.width;
        cancelRect.right=0.18f*self.width;
        cancelRect.bottom=0.89f*self.width;

        // Inside the listener this local shadows the makeRect field, so touches are tested against
        // the make button bar at x 0.42 to 0.58, while the field stays the tile slot drawn in
        // onDraw.
        final RectF makeRect=new RectF();
        makeRect.left=0.42f*self.width;
        makeRect.top=0.84f*self.width;
        makeRect.right=0.58f*self.width;
        makeRect.bottom=0.89f*self.width;

        // ACTION_DOWN only records which button the finger landed on. The action fires on release
        // only if the finger is still inside that same button, so sliding off a button cancels it.
        setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction())
            {
                default:
                    break;
                case MotionEvent.ACTION_UP:
                // Hover exit and cancel end the gesture like a lift, so they also run the release
                // check and clear the flags.
                case MotionEvent.ACTION_HOVER_EXIT:
                case MotionEvent.ACTION_CANCEL:
                {
                    if(cancelTouch && cancelRect.contains(motionEvent.getX(),motionEvent.getY()))
                    {
                        // This dialog is the field, not the ProgressDialog local declared further
                        // down.
                        dialog.dismiss();
                    }
                    else if(makeTouch && makeRect.contains(motionEvent.getX(),motionEvent.getY()))
                    {
                        // Hands the cost check and the result Runnable to ProgressDialog, then
                        // calls its onClick with this view.
                        ProgressDialog dialog=new ProgressDialog(self, "制作中", "制作完成", new CostItem() {
                            // Takes the cost item and the money from the save, then redraws the
                            // role panel. With too few of either it refuses and charges nothing.
                            @Override
                            public boolean hasItem() {
                                // Money is compared first, so when it falls short the ||
                                // short-circuits and costItem is never called. Money is deducted
                                // only after costItem succeeds.
                                int money=GameData.playerSave.money.getValue();
                                int cost=MakeItemView.this.costMoney;
                                if(money<cost||!GameData.playerSave.costItem(MakeItemView.this.costItem.id.getValue(),MakeItemView.this.costItem.number.getValue())){
                                    new ToastDialog(self,0.4f,0.6f,0.08f,"提示","材料或金钱不足",null).show();
                                    return false;
                                }
                                GameData.playerSave.money.add(-MakeItemView.this.costMoney);
                                Home.roleLayout.invalidate();
                                return true;
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<SaveItem>items=new ArrayList<>();
                                // Ids at or above 10000 are equipment tiers that use a random
                                // roll, and any other id yields one unit of itself. An id at or
                                // above 10000 outside 10001 to 10004 matches no case and leaves
                                // the list empty.
                                if(MakeItemView.this.id>=10000)
                                {
                                    SaveItem item;
                                    switch (MakeItemView.this.id)
                                    {
                                        // Each tier uses makeEquipmentLess at index id minus 10001
                                        // as a counter. While the counter is below 9, the roll is
                                        // random: a quality-3 result resets it to 0, and any other
                                        // result adds 1. At 9, the roll is forced to quality 3 and
                                        // the counter resets. Example: nine misses in a row leave
                                        // it at 9, so the tenth make is guaranteed.
                                        case 10001:
                                        {
                                            if(GameData.playerSave.makeEquipmentLess[0].getValue()<9)
                                            {
                                                item=Function.getRandomEquipment(0);
                                                items.add(item);
                                                if(item.quality.getValue()==3)
                                                {
                                                    GameData.playerSave.makeEquipmentLess[0].set(0);
                                                }
                                                else
                                                GameData.playerSave.makeEquipmentLess[0].add(1);
                                            }
                                            else
                                            {
                                                item=Function.getRandomEquipment(0,3);
                                                items.add(item);
                                                GameData.playerSave.makeEquipmentLess[0].set(0);
                                            }
                                        }
                                        break;
                                        // Same counter logic as 10001, on index 1 and tier 1.
                                        case 10002:
                                        {
                                            if(GameData.playerSave.makeEquipmentLess[1].getValue()<9)
                                            {
                                                item=Function.getRandomEquipment(1);
                                                items.add(item);
                                                if(item.quality.getValue()==3)
                                                {
                                                    GameData.playerSave.makeEquipmentLess[1].set(0);
                                                }
                                                else
                                                    GameData.playerSave.makeEquipmentLess[1].add(1);
                                            }
                                            else
                                            {
                                                item=Function.getRandomEquipment(1,3);
                                                items.add(item);
                                                GameData.playerSave.makeEquipmentLess[1].set(0);
                                            }
                                        }
                                        break;
                                        // Same counter logic on index 2 and tier 2.
                                        case 10003:
                                        {
                                            if(GameData.playerSave.makeEquipmentLess[2].getValue()<9)
                                            {
                                                item=Function.getRandomEquipment(2);
                                                items.add(item);
                                                if(item.quality.getValue()==3)
                                                {
                                                    GameData.playerSave.makeEquipmentLess[2].set(0);
                                                }
                                                else
                                                    GameData.playerSave.makeEquipmentLess[2].add(1);
                                            }
                                            else
                                            {
                                                item=Function.getRandomEquipment(2,3);
                                                items.add(item);
                                                GameData.playerSave.makeEquipmentLess[2].set(0);
                                            }
                                        }
                                        break;
                                        // Same counter logic on index 3 and tier 3.
                                        case 10004:
                                        {
                                            if(GameData.playerSave.makeEquipmentLess[3].getValue()<9)
                                            {
                                                item=Function.getRandomEquipment(3);
                                                items.add(item);
                                                if(item.quality.getValue()==3)
                                                {
                                                    GameData.playerSave.makeEquipmentLess[3].set(0);
                                                }
                                                else
                                                    GameData.playerSave.makeEquipmentLess[3].add(1);
                                            }
                                            else
                                            {
                                                item=Function.getRandomEquipment(3,3);
                                                items.add(item);
                                                GameData.playerSave.makeEquipmentLess[3].set(0);
                                            }
                                        }
                                        break;
                                    }
                                }
                                else
                                {
                                    items.add(new SaveItem(MakeItemView.this.id,1));
                                }
                                // Each result is added to the save. Types below 5 also grant suit
                                // experience of quality plus one, so a quality-3 piece adds 4.
                                for(SaveItem item:items)
                                {
                                    GameData.playerSave.addItem(item);
                                    if(item.getType()<5)
                                    {
                                        GameData.playerSave.addSuitExp(item.getSuit(),item.getQuality()+1);
                                    }
                                }
                                // The save is written before the result dialog opens, so the new
                                // items and the updated counter are stored whatever the player
                                // does with that dialog.
                                self.save();
                                // view is this panel; redrawing it updates the owned count and the
                                // counter hint.
                                view.invalidate();
                                // Lists the produced items; tapping one opens a menu with a title
                                // row and an ItemUI card for that item.
                                new AddItemDialog(self, items, new ItemClick() {
                                    @Override
                                    public void onClick(View v, SaveItem item) {
                                        ShowMenu menu=new ShowMenu(self);
                                        menu.show();
                                        // Types below 5 get a taller menu (1.0 of the width versus
                                        // 0.6) and a taller card (0.84 versus 0.44).
                                        menu.setDialogSizewithWidth(0.6,item.getType()<5?1.0:0.6);
                                        LinearLayout layout=new LinearLayout(self.getBaseContext());
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        TextView textView=new TextView(self.getBaseContext());
                                        layout.addView(textView);
                                        self.setLW(textView,0.6f,0.08f,0,0);
                                        textView.setGravity(Gravity.CENTER);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,self.width*0.04f);
                                        textView.setTypeface(GameData.font);
                                        textView.setTextColor(Color.BLACK);
                                        textView.setBackground(GameData.getTAGDrawable(self,0.02f,0.006f,0xFF8D6E63));
                                        textView.setText("物品信息");
                                        ItemUI itemUI=new ItemUI(self,item,null);
                                        layout.addView(itemUI);
                                        self.setLW(itemUI,0.6f,item.getType()<5?0.84f:0.44f,0,0);
                                        menu.dialog.setContentView(layout);
                                    }
                                }).show();
                            }
                        }
                        );
                        dialog.onClick(view);
                    }
                    // Both flags clear on every release-type event, whether or not an action
                    // fired, so the next gesture starts unpressed.
                    cancelTouch=makeTouch=false;
                    break;
                }
                case MotionEvent.ACTION_DOWN:
                {
                    // At most one flag is set per press, since the two button areas sit side by
                    // side without overlapping.
                    if(cancelRect.contains(motionEvent.getX(),motionEvent.getY()))
                    {
                        cancelTouch=true;
                    }
                    else if(makeRect.contains(motionEvent.getX(),motionEvent.getY()))
                    {
                        makeTouch=true;
                    }
                    break;
                }
            }
            // Every event redraws, so the pressed tint in onDraw follows the flags.
            view.invalidate();
            // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
            // later events of the gesture to this listener.
            return true;
        });

    }

    /**
     * Draws an item tile: a double rounded border, the label wrapped at four characters per row
     * and centred, and a count string in the lower-right corner.
     */
    public void drawItemView(Canvas canvas, RectF rect, String info,String displayNumber,int quality)
    {
        //quality<0: text is only filled, without outline
        float width=rect.right-rect.left;
        // Border stroke, corner radius and inner inset scale with tile width: 3%, 8% and 6%.
        paint.setStrokeWidth(width*0.03f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(GameData.font);
        paint.setColor(Color.BLACK);
        float detaX=width*0.08f;
        float detaY=detaX;
        canvas.drawRoundRect(rect,detaX,detaY,paint);
        canvas.drawRoundRect(rect.left+width*0.06f,rect.top+width*0.06f,rect.right-width*0.06f,rect.bottom-width*0.06f,detaX,detaY,paint);

        float size=width;

        // Text size is the width divided by the characters per row (at most 4), times 0.75, so
        // info must be non-empty for the size to be finite. Example: width 100 with four
        // characters gives size 18.75.
        size/=Math.min(info.length(),4);
        size*=0.75;
        textPaint.setTextSize(size);
        int le,ri;
        le=0;
        ri=le+4;
        //four characters per row
        int row=(info.length()-1)/4+1;
        // Centres the block of rows vertically: each extra row lifts the first baseline by 0.6 of
        // the size, half the 1.2 line step. Example: width 100 with six characters gives two rows
        // at size 18.75, with baselines at top + 38.75 and top + 61.25.
        float py=rect.top+width/2-size*0.6f*(row-1);
        String line;
        if(quality>=0)
        {
            int color=GameData.abilityColor[quality+1];
            textPaint.setStrokeWidth(0.045f*size);
            while(row-->0)
            {
                line=info.substring(le,Math.min(ri,info.length()));
                float px=rect.left+width/2- textPaint.measureText(line)/2;
                // Each row is drawn twice: filled in the quality colour, then stroked in black at
                // 4.5% of the size as an outline. Colour and style are reset every row because the
                // stroke pass changes them.
                textPaint.setColor(color);
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(line,px,py,textPaint);
                textPaint.setColor(Color.BLACK);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(line,px,py,textPaint);
                le+=4;ri+=4;
                py+=size*1.2f;
            }
        }
        else
        {
            // Since quality is negative here and quality + 1 must be a valid index, only quality
            // -1 works, and it reads abilityColor[0].
            int color=GameData.abilityColor[quality+1];
            textPaint.setStrokeWidth(0.045f*size);
            textPaint.setColor(color);
            textPaint.setStyle(Paint.Style.FILL);
            while(row-->0)
            {
                line=info.substring(le,Math.min(ri,info.length()));
                canvas.drawText(line,rect.left+width/2- textPaint.measureText(line)/2,py,textPaint);
                le+=4;ri+=4;
                py+=size*1.2f;
            }
        }
        // measureText gives the count's width, so the text ends 7.5% of the tile width in from the
        // right edge.
        textPaint.setTextSize(0.15f*width);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(displayNumber,rect.right-0.075f*width- textPaint.measureText(displayNumber),rect.bottom-width*0.1f- textPaint.getTextSize()*0.2f,textPaint);
    }
    /**
     * Pressed state of the close and make buttons, set on ACTION_DOWN and cleared on release;
     * onDraw tints whichever button is pressed.
     */
    boolean cancelTouch,makeTouch;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x=0.02f*self.width,y=0.05f*self.width;
        textPaint.setTextSize(0.04f*self.width);
        // Tiers 10001 to 10004 show a fixed black title and use their position, 0 to 3, as tile
        // quality.
        if(id>10000)
        {
            textPaint.setColor(Color.BLACK);
            switch (id)
            {
                case 10001:
                    canvas.drawText("黄阶装备",x,y,textPaint);
                    drawItemView(canvas,makeRect,"黄阶装备","1",0);
                    break;
                case 10002:
                    canvas.drawText("玄阶装备",x,y,textPaint);
                    drawItemView(canvas,makeRect,"玄阶装备","1",1);
                    break;
                case 10003:
                    canvas.drawText("地阶装备",x,y,textPaint);
                    drawItemView(canvas,makeRect,"地阶装备","1",2);
                    break;
                case 10004:
                    canvas.drawText("天阶装备",x,y,textPaint);
                    drawItemView(canvas,makeRect,"天阶装备","1",3);
                    break;
            }
        }
        else
        {
            // Other ids take the title colour, the name and the tile quality from their
            // GameData.items entry.
            textPaint.setColor(GameData.abilityColor[GameData.items[id].quality.getValue()+1]);
            canvas.drawText(GameData.items[id].name,x,y,textPaint);
            drawItemView(canvas,makeRect,GameData.items[id].name,"1",GameData.items[id].quality.getValue());
        }
        Function.drawTagBar(this.self,canvas,paint,0.2f,0.05f,0.02f,0.08f,"物品消耗");
        // The cost tile's count shows the owned amount in brackets, followed by the amount each
        // make needs.
        drawItemView(canvas,costRect,costItem.getText(),"[拥有"+GameData.playerSave.getItemNumber(costItem.id.getValue())+"]"+costItem.number.getValue(),costItem.getQuality());
        Function.drawTagBar(this.self,canvas,paint,0.2f,0.05f,0.02f,0.29f,"获得物品");
        x=0.02f*self.width;y=0.53f*self.width;
        textPaint.setTextSize(0.03f*self.width);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        canvas.drawText("金钱消耗:",x,y,textPaint);

        // The money amount is drawn at x 0.17 of the screen width, on the same baseline as its
        // label.
        Function.DrawMoneyText(canvas,paint,textPaint,0.03f*this.self.width,0.17f*this.self.width,y,costMoney);
        textPaint.setColor(Color.BLACK);
        // The hint counts down to the forced quality-3 make as 10 minus the counter, so a counter
        // of 9 shows 1 and the next make is guaranteed.
        if(id>10000)
        canvas.drawText("*继续制作"+(10-GameData.playerSave.makeEquipmentLess[id-10001].getValue())+"次后必定获得橙色品质",0.02f*self.width,0.80f*self.width,textPaint);
        // A pressed button uses the same colour with alpha 0x80 instead of 0xFF, so it looks faded
        // while held.
        Function.drawTagBar(this.self,canvas,paint,0.16f,0.05f,0.02f,0.84f,"关闭",cancelTouch?0x808D6E63:0xFF8D6E63);
        Function.drawTagBar(this.self,canvas,paint,0.16f,0.05f,0.42f,0.84f,"制作",makeTouch?0x808D6E63:0xFF8D6E63);
    }
}
