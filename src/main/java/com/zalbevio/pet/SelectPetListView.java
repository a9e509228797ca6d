package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Picks one pet species among ids, shown as cells with the species name, five to a row as in
 * SelectItemList. The picked cell has the red border.
 */
public class SelectPetListView extends View {
    MainActivity self;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    EncodeInt[] ids;
    // One cell per id, in the same order; update() fills it.
    ItemDraw[] cells = new ItemDraw[0];
    int height;

    SelectPetListView(MainActivity self, EncodeInt[] ids) {
        super(self.getBaseContext());
        this.self = self;
        this.ids = ids;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (ItemDraw cell : cells)
                        cell.isTouch = cell.rectF.contains(event.getX(), event.getY());
                    break;
                // The cell pressed is picked if the release is still inside it, and the one picked
                // before is let go.
                case MotionEvent.ACTION_UP:
                    for (ItemDraw cell : cells)
                        if (cell.isTouch && cell.rectF.contains(event.getX(), event.getY())) {
                            for (ItemDraw other : cells)
                                other.isClick = false;
                            cell.isClick = true;
                        }
                    for (ItemDraw cell : cells)
                        cell.isTouch = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (ItemDraw cell : cells)
                        cell.isTouch = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    /**
     * Lays out one cell per id and sizes the view to them. It writes into getLayoutParams(), so
     * the view must have a parent by then.
     */
    void update() {
        float size = self.width * 0.14f, margin = self.width * 0.1f / 6;
        cells = new ItemDraw[ids.length];
        for (int i = 0; i < ids.length; i++) {
            cells[i] = new ItemDraw();
            cells[i].rectF.left = i % 5 * size + (i % 5 + 1) * margin;
            cells[i].rectF.top = i / 5 * size + (i / 5 + 1) * margin;
            cells[i].rectF.right = cells[i].rectF.left + size;
            cells[i].rectF.bottom = cells[i].rectF.top + size;
        }
        height = (int) ((Math.max(ids.length - 1, 0) / 5 + 1) * (size + margin) + margin);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = (int) (self.width * 0.8f);
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * The species id of the picked cell, or -1 when none is picked.
     */
    int getPetId() {
        for (int i = 0; i < cells.length; i++)
            if (cells[i].isClick)
                return ids[i].getValue();
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (self.width * 0.8f), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < cells.length; i++) {
            // With no item, ItemDraw draws only the border.
            cells[i].drawItem(canvas, paint);
            // The name in lines of up to four characters, centred as ItemDraw centres item names.
            String text = GameData.pets[ids[i].getValue()].name;
            float w = cells[i].rectF.width();
            float size = w / Math.min(text.length(), 4) * 0.8f;
            int n = (text.length() - 1) / 4;
            float y = cells[i].rectF.top + w / 2 - 0.6f * size * n;
            textPaint.setTextSize(size);
            textPaint.setColor(cells[i].isTouch ? 0x80000000 : Color.BLACK);
            for (int j = 0; j <= n; j++) {
                String line = text.substring(j * 4, Math.min((j + 1) * 4, text.length()));
                canvas.drawText(line, cells[i].rectF.centerX() - textPaint.measureText(line) / 2, y, textPaint);
                y += size * 1.2f;
            }
        }
    }
}
