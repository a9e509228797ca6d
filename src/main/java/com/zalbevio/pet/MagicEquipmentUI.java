/*
 * Renders one item's three magic-effect slots as a custom view and handles taps on them. onDraw
 * lays out text from the top down, with every size taken from the activity's screen width, and
 * records tap rectangles for each slot's select and delete labels in rectFS and rectS. The touch
 * listener reads those rectangles, so a tap only hits targets placed by an earlier draw. Selecting
 * writes the slot index into item.sm, and a confirmed delete nulls that slot in item.magicList.
 * The cost section shows a material item chosen by type and item level, which update can swap.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class MagicEquipmentUI extends View {
    MainActivity self;
    SaveItem item;
    int type;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    /**
     * Indexed by slot. rectFS holds each select label's hit area and rectS each delete label's.
     * Both start as empty RectF, so contains is false until onDraw has set them.
     */
    RectF[] rectFS = new RectF[3];
    RectF[] rectS = new RectF[3];
    /**
     * Draws the material-cost icon; its rectF is placed again on every draw.
     */
    ItemDraw itemDraw=new ItemDraw();


    public MagicEquipmentUI(MainActivity self, SaveItem item,int type) {
        super(self.getBaseContext());
        this.self = self;
        this.item = item;
        textPaint.setTypeface(GameData.font);
        for (int i = 0; i < rectFS.length; i++) {
            rectFS[i] = new RectF();
            rectS[i] = new RectF();
        }
        itemDraw.rectF=new RectF();
        this.type=type;
        // The cost item comes from magicCostList, with the row picked by type and the column by
        // the item's level.
        itemDraw.item = new SaveItem(Function.magicCostList[this.type][item.getLevel()], 5);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN acts. Other actions still reach invalidate and return true, so
                // the view consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Select a slot's effect
                    for (int i = 0; i < rectFS.length; i++) {
                        if (rectFS[i].contains(event.getX(), event.getY())) {
                            // Tapping the already-selected slot does nothing, and an empty slot is
                            // refused with a toast, so this path only selects filled slots.
                            if (MagicEquipmentUI.this.item.sm.getValue() != i) {
                                if (MagicEquipmentUI.this.item.magicList[i] != null) {
                                    MagicEquipmentUI.this.item.sm.set(i);
                                } else {
                                    Toast.makeText(MagicEquipmentUI.this.self, "该槽位没有铸灵效果", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                    // Delete a slot's effect after confirmation
                    for (int i = 0; i < rectS.length; i++) {
                        if (rectS[i].contains(event.getX(), event.getY())) {
                            if (MagicEquipmentUI.this.item.magicList[i] != null) {
                                // The selected slot can't be deleted here, so sm never points at a
                                // slot removed by this code.
                                if (MagicEquipmentUI.this.item.sm.getValue() != i) {
                                    // Copied into a final local so the anonymous Runnable can
                                    // capture the loop index.
                                    int finalI = i;
                                    new SelectDialog(MagicEquipmentUI.this.self, 0.4f, 0.6f, 0.08f, "提示", "确定要删除该铸灵效果吗？", new Runnable() {
                                        @Override
                                        public void run() {
                                            MagicEquipmentUI.this.item.magicList[finalI] = null;
                                            // Runs later, when the dialog is confirmed, so it
                                            // needs its own redraw apart from the one below.
                                            v.invalidate();
                                            Toast.makeText(MagicEquipmentUI.this.self, "删除成功", Toast.LENGTH_SHORT).show();
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                }
                invalidate();
                return true;
            }
        });

    }

    /**
     * Only rebuilds the cost item and doesn't invalidate, so the new cost appears on the next
     * redraw.
     */
    public void update(int type) {
        this.type=type;
        itemDraw.item = new SaveItem(Function.magicCostList[this.type][item.getLevel()], 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 1000 gives a 50px title at x = 20 and 28px body text.
        float px = self.width * 0.05f;
        textPaint.setTextSize(px);
        float xOffset = self.width * 0.02f;
        float y = textPaint.getTextSize();
        textPaint.setColor(GameData.abilityColor[item.getQuality() + 1]);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(item.getText(), xOffset, y, textPaint);
        // A second pass draws a black stroke over the coloured fill to outline the title, with a
        // stroke width of 4.5% of the text size.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(textPaint.getTextSize() * 0.045f);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(item.getText(), xOffset, y, textPaint);
        y += textPaint.getTextSize() * 1.1f;
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        px = self.width * 0.028f;
        textPaint.setTextSize(px);
        canvas.drawText("*点击文本选择铸灵效果,战斗中自动生效", xOffset, y, textPaint);
        y += textPaint.getTextSize() * 1.1f;
        canvas.drawText("*消耗材料可获得铸灵效果,最多储存3个", xOffset, y, textPaint);

        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.17f, "铸灵列表");
        // The slot list starts below the tag bar drawn at 0.17 of the width.
        y = self.width * 0.23f + textPaint.getTextSize();
        EncodeInt[][] magicList = item.magicList;
        int i = 0;
        for (EncodeInt[] encodeInt : magicList) {
            if (encodeInt == null) {
                canvas.drawText("空", xOffset, y, textPaint);
                float now = xOffset + textPaint.getTextSize() * 1.8f;
                if (item.sm.getValue() == i) {
                    textPaint.setColor(Color.RED);
                    canvas.drawText("[已选择]", now, y, textPaint);
                } else {
                    textPaint.setColor(Color.GREEN);
                    canvas.drawText("[点击选择]", now, y, textPaint);
                    // The hit box is 5 text sizes wide and one text size tall, ending at the
                    // baseline. With a text size of 28 and y = 258, it spans top 230 to bottom 258
                    // and is 140 wide.
                    rectFS[i].left = now;
                    rectFS[i].top = y - textPaint.getTextSize();
                    rectFS[i].right = rectFS[i].left + textPaint.getTextSize() * 5;
                    rectFS[i].bottom = rectFS[i].top + textPaint.getTextSize();
                }
                px = self.width * 0.02f;
                xOffset = px;
                y += textPaint.getTextSize() * 1.1f;

                textPaint.setColor(Color.BLACK);
                canvas.drawText("无铸灵效果,点击开始铸灵生成", xOffset, y, textPaint);

                // An empty slot advances two lines, which leaves a gap before the next slot.
                y += textPaint.getTextSize() * 2;
            } else {
                canvas.drawText(item.getMagicName(i), xOffset, y, textPaint);
                // The select label starts right after the measured width of the effect name.
                float now = xOffset + textPaint.measureText(item.getMagicName(i));
                if (item.sm.getValue() == i) {
                    textPaint.setColor(Color.RED);
                    canvas.drawText("[已选择]", now, y, textPaint);
                } else {
                    textPaint.setColor(Color.GREEN);
                    canvas.drawText("[点击选择]", now, y, textPaint);
                    rectFS[i].left = now;
                    rectFS[i].top = y - textPaint.getTextSize();
                    rectFS[i].right = rectFS[i].left + textPaint.getTextSize() * 5;
                    rectFS[i].bottom = rectFS[i].top + textPaint.getTextSize();
                    // The delete label starts 6 text sizes after the select label, one text size
                    // past its 5-wide hit box. It appears only for unselected slots, which matches
                    // the touch rule.
                    now += textPaint.getTextSize() * 6;
                    textPaint.setColor(Color.RED);
                    canvas.drawText("[点击删除]", now, y, textPaint);
                    rectS[i].left = now;
                    rectS[i].top = y - textPaint.getTextSize();
                    rectS[i].right = rectS[i].left + textPaint.getTextSize() * 5;
                    rectS[i].bottom = rectS[i].top + textPaint.getTextSize();
                }
                px = self.width * 0.02f;
                xOffset = px;

                y += textPaint.getTextSize() * 1.1f;
                textPaint.setColor(Color.BLACK);

                // Wrap the effect description every 20 characters
                String temp = item.getMagicInfo(i);
                // Splits the description into 20-character lines. For example, 45 characters give
                // 0–20, 20–40 and 40–45, so three lines; an empty description draws none.
                for (int j = 0; j < temp.length(); j+=20) {
                    canvas.drawText(temp.substring(j,Math.min(j+20,temp.length())), xOffset, y, textPaint);
                    y += textPaint.getTextSize() * 1.1f;
                }
            }
            i++;
        }
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.57f, "铸灵消耗");
        // The cost icon is a square of 0.14 width, spanning 0.02 to 0.16 across and 0.63 to 0.77
        // down.
        itemDraw.rectF.left=self.width*0.02f;
        itemDraw.rectF.top=self.width*0.63f;
        itemDraw.rectF.right=self.width*0.16f;
        itemDraw.rectF.bottom=self.width*0.77f;
        itemDraw.drawItem(canvas,paint);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText("金钱消耗：", self.width * 0.02f, self.width * 0.81f, this.textPaint);
        // The money cost is indexed by item level only, so it doesn't change with type.
        Function.DrawMoneyText(canvas, paint, this.textPaint, self.width * 0.028f, self.width * 0.16f, self.width * 0.81f, Function.magicMoneyCost[item.getLevel()]);
        }



}
