/*
 * Draws the six equipment slots of one pet and turns a press and release inside a filled slot into
 * one itemClick call. The constructor fixes each slot's rectangle from the screen width. onDraw
 * copies the current array entry into its ItemDraw before drawing, so the cells always show what
 * the array holds now. A slot is armed on ACTION_DOWN and fires only if the release lands inside
 * that same slot.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pet's six equipment slots, three to a row, each labelled with the item type it takes
 * (slots 4 and 5 both take 饰品). Callers change the array in place, so it is re-read on every
 * draw and tap. A tap on a filled slot hands its item to itemClick, with this view as v.
 */
public class PetEquipmentUI extends View {
    MainActivity self;
    SaveItem[] equipments;
    ItemClick itemClick;
    Paint paint = new Paint();
    /**
     * One cell per slot; index i matches equipments[i] and slotTexts[i].
     */
    ItemDraw[] itemDraws = new ItemDraw[6];
    static final String[] slotTexts = {"武器", "衣服", "头顶", "下装", "饰品", "饰品"};

    PetEquipmentUI(MainActivity self, SaveItem[] equipments) {
        super(self.getBaseContext());
        this.self = self;
        this.equipments = equipments;
        // 0.14 cells centred in thirds of 0.8, rows 0.2 apart with the label under each cell.
        for (int i = 0; i < itemDraws.length; i++) {
            itemDraws[i] = new ItemDraw();
            // For slot 4 (column 1) left is 0.8/3 + (0.8/3 - 0.14)/2 = 0.2667 + 0.0633 = 0.33
            // screen widths, and row 1 puts top at 0.21.
            float left = self.width * (0.8f / 3 * (i % 3) + (0.8f / 3 - 0.14f) / 2);
            float top = self.width * (0.01f + 0.2f * (i / 3));
            itemDraws[i].rectF.set(left, top, left + self.width * 0.14f, top + self.width * 0.14f);
        }
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (ItemDraw itemDraw : itemDraws)
                        if (itemDraw.rectF.contains(event.getX(), event.getY()))
                            itemDraw.isClick = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Only the first armed cell is handled, and the break ends the loop there.
                    for (int i = 0; i < itemDraws.length; i++)
                        if (itemDraws[i].isClick) {
                            itemDraws[i].isClick = false;
                            // A release outside the pressed slot, an empty slot or a missing
                            // listener ends the tap with no call.
                            if (itemDraws[i].rectF.contains(event.getX(), event.getY()) && equipments[i] != null && itemClick != null)
                                itemClick.onClick(this, equipments[i]);
                            break;
                        }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (ItemDraw itemDraw : itemDraws)
                        itemDraw.isClick = false;
                    break;
            }
            // Every event, handled or not, redraws the view and is consumed by returning true.
            invalidate();
            return true;
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < itemDraws.length; i++) {
            itemDraws[i].item = equipments[i];
            itemDraws[i].drawItem(canvas, paint);
            paint.setStyle(Paint.Style.FILL);
            // The label is grey for an empty slot and black for a filled one.
            paint.setColor(equipments[i] == null ? 0xff808080 : Color.BLACK);
            paint.setTextSize(self.width * 0.03f);
            // The label is centred on the cell, with its baseline 0.04 screen widths below the
            // cell's bottom.
            canvas.drawText(slotTexts[i], itemDraws[i].rectF.centerX() - paint.measureText(slotTexts[i]) / 2, itemDraws[i].rectF.bottom + self.width * 0.04f, paint);
        }
    }
}
