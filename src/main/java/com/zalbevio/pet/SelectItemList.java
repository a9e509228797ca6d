/*
 * Lays out n square cells in a grid of five columns, and the user selects one by pressing and
 * releasing inside the same cell. Layout and height are fixed in the constructor from the screen
 * width, and onMeasure always reports that width and height. Selection lives in each ItemDraw's
 * isClick flag, which getItemId scans, while isTouch marks only the cell being pressed.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks one item id among ids, shown as ItemDraw cells five to a row: 0.14 wide with gaps of
 * 0.1/6, which fill a 0.8 row. The picked cell has the red border. It is built complete and
 * reports its own height, since it is put in a ScrollView and never updated.
 */
public class SelectItemList extends View {
    MainActivity self;
    Paint paint = new Paint();
    ItemDraw[] itemDraws;
    int height;

    SelectItemList(MainActivity self, EncodeInt[] ids) {
        this(self, ids.length);
        for (int i = 0; i < ids.length; i++)
            itemDraws[i].item = new SaveItem(ids[i].getValue());
    }

    /**
     * n cells with no item yet, drawn as empty frames; SelectPetListView writes its names in them.
     */
    SelectItemList(MainActivity self, int n) {
        super(self.getBaseContext());
        this.self = self;
        paint.setTypeface(GameData.font);
        // Cells are 0.14 screen widths with margins of about 0.0167.
        float size = self.width * 0.14f, margin = self.width * 0.1f / 6;
        itemDraws = new ItemDraw[n];
        for (int i = 0; i < n; i++) {
            itemDraws[i] = new ItemDraw();
            // Cell 7 is column 2, row 1: left = 2 × 0.14 + 3 × 0.0167 = 0.33, top = 0.14 + 2 ×
            // 0.0167 ≈ 0.173 screen widths.
            itemDraws[i].rectF.left = i % 5 * size + (i % 5 + 1) * margin;
            itemDraws[i].rectF.top = i / 5 * size + (i / 5 + 1) * margin;
            itemDraws[i].rectF.right = itemDraws[i].rectF.left + size;
            itemDraws[i].rectF.bottom = itemDraws[i].rectF.top + size;
        }
        // One row even when there is nothing to pick.
        height = (int) ((Math.max(n - 1, 0) / 5 + 1) * (size + margin) + margin);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (ItemDraw itemDraw : itemDraws)
                        itemDraw.isTouch = itemDraw.rectF.contains(event.getX(), event.getY());
                    break;
                // The cell pressed is picked if the release is still inside it, and the one picked
                // before is let go.
                case MotionEvent.ACTION_UP:
                    for (ItemDraw itemDraw : itemDraws)
                        if (itemDraw.isTouch && itemDraw.rectF.contains(event.getX(), event.getY())) {
                            for (ItemDraw other : itemDraws)
                                other.isClick = false;
                            // An earlier selection is cleared only when a new one is made; a
                            // release outside every cell keeps it.
                            itemDraw.isClick = true;
                        }
                    for (ItemDraw itemDraw : itemDraws)
                        itemDraw.isTouch = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (ItemDraw itemDraw : itemDraws)
                        itemDraw.isTouch = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    /**
     * The id of the picked cell, or -1 when none is picked.
     */
    int getItemId() {
        for (ItemDraw itemDraw : itemDraws)
            if (itemDraw.isClick)
                return itemDraw.item.id.getValue();
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are not used.
        setMeasuredDimension((int) (self.width * 0.8f), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDraw itemDraw : itemDraws)
            itemDraw.drawItem(canvas, paint);
    }
}
