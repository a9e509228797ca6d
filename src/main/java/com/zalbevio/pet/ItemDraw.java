/*
 * Draws one inventory cell on a canvas: a double rounded outline colored by click and touch state,
 * the item's text wrapped into lines of four characters, and its count in the lower-right corner.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ItemDraw extends TextClick {
    EncodeInt uid;
    EncodeInt price;
    SaveItem item;
    boolean isAlp;
    boolean isTouch;
    public void drawItem(Canvas canvas, Paint paint) {
        final float w = rectF.right - rectF.left;
        paint.setStrokeWidth(w * 0.03f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTypeface(GameData.font);
        if (!isTouch) {
            paint.setColor(isClick ? 0xffff0000 : 0xff000000);
        } else {
            paint.setColor(isClick ? 0x80ff0000 : 0x80000000);
        }
        // With isAlp set, isClick flips on every draw after the color is chosen, so successive
        // redraws alternate between red and black.
        if (isAlp) {
            isClick = !isClick;
        }
        canvas.drawRoundRect(rectF, w * 0.08f, w * 0.08f, paint);
        canvas.drawRoundRect(rectF.left + w * 0.06f, rectF.top + w * 0.06f, rectF.right - w * 0.06f, rectF.bottom - w * 0.06f, w * 0.08f, w * 0.08f, paint);
        if (item != null) {
            String text = item.getText();
            // Size fits four characters across 80% of the width, and shorter text gets larger. A
            // six-character text gives size 0.2w and n = 1, so two lines are drawn at top + 0.38w
            // and top + 0.62w, centered about the middle.
            float size = w / Math.min(text.length(), 4) * 0.8f;
            paint.setTextSize(size);
            int n = (text.length() - 1) / 4;
            float y = (rectF.top + (w / 2) - 0.6f * size * n);
            int c = item.getTextColor();
            paint.setStrokeWidth(size * 0.045f);
            // Each line is filled in the item's color and then stroked in black to outline it.
            for (int i = 0; i <= n; ++i) {
                String line = text.substring(i * 4, Math.min((i + 1) * 4, text.length()));
                float x = rectF.left + w / 2 - paint.measureText(line) / 2;
                paint.setColor(c);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(line, x, y, paint);
                paint.setColor(0xff000000);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawText(line, x, y, paint);
                y += size * 1.2f;
            }
            paint.setTextSize(w * 0.2f);
            paint.setStyle(Paint.Style.FILL);
            String num = String.valueOf(item.number.getValue());
            canvas.drawText(num, rectF.right - w * 0.1f - paint.measureText(num), rectF.bottom - w * 0.1f - paint.getTextSize() * 0.2f, paint);
        }
    }
}
