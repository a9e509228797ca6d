/*
 * Reuses the parent's grid, touch handling and selection, drawing only species names over the
 * empty cells. ids stays parallel to itemDraws, so index i maps a selected cell back to its
 * species. update() must run after the view is added to a parent.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

/**
 * Picks one pet species among ids: the cells of SelectItemList with the species name in place of
 * an item. The picked cell has the red border.
 */
public class SelectPetListView extends SelectItemList {
    Paint textPaint = new Paint();
    EncodeInt[] ids;

    SelectPetListView(MainActivity self, EncodeInt[] ids) {
        // One cell per species id, none of them holding an item.
        super(self, ids.length);
        this.ids = ids;
        textPaint.setTypeface(GameData.font);
    }

    /**
     * Sizes the view to its cells. It writes into getLayoutParams(), so the view must have a
     * parent by then.
     */
    void update() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The same width that the parent's onMeasure reports.
        layoutParams.width = (int) (self.width * 0.8f);
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    /**
     * The species id of the picked cell, or -1 when none is picked.
     */
    int getPetId() {
        for (int i = 0; i < itemDraws.length; i++)
            if (itemDraws[i].isClick)
                return ids[i].getValue();
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < itemDraws.length; i++) {
            // The name in lines of up to four characters, centred as ItemDraw centres item names.
            String text = GameData.pets[ids[i].getValue()].name;
            float w = itemDraws[i].rectF.width();
            // A 140 px cell with a 6-character name gets size 140 / 4 × 0.8 = 28, n = 1 for two
            // lines, and a first baseline 70 − 16.8 = 53.2 px below the top.
            float size = w / Math.min(text.length(), 4) * 0.8f;
            int n = (text.length() - 1) / 4;
            float y = itemDraws[i].rectF.top + w / 2 - 0.6f * size * n;
            textPaint.setTextSize(size);
            // The name of the cell being pressed is drawn at half alpha.
            textPaint.setColor(itemDraws[i].isTouch ? 0x80000000 : Color.BLACK);
            for (int j = 0; j <= n; j++) {
                // Line j holds characters 4j to 4j+3, with the last line shorter.
                String line = text.substring(j * 4, Math.min((j + 1) * 4, text.length()));
                canvas.drawText(line, itemDraws[i].rectF.centerX() - textPaint.measureText(line) / 2, y, textPaint);
                y += size * 1.2f;
            }
        }
    }
}
