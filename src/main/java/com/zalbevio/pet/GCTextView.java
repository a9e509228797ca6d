/*
 * Draws a labelled toggle whose look depends only on check. setCheck stores the state and redraws,
 * and the view has no touch logic of its own.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A toggle drawn as a RadioGroup button: its label in a double rounded border, red with a tick
 * while checked, black otherwise. The owner keeps the state and calls setCheck; taps go to the
 * owner's click listener.
 */
public class GCTextView extends View {
    MainActivity self;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    String text;
    boolean check;

    GCTextView(MainActivity self, String text) {
        super(self.getBaseContext());
        this.self = self;
        this.text = text;
        paint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(GameData.font);
    }

    void setCheck(boolean check) {
        this.check = check;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // margin is both the stroke width and the outer border's inset. The inner border sits
        // 0.006 screen widths further in, and the corners have a radius of a fifth of the height.
        float margin = getHeight() * 0.05f, radius = getHeight() * 0.2f, inset = self.width * 0.006f;
        int color = check ? Color.RED : Color.BLACK;
        paint.setColor(color);
        paint.setStrokeWidth(margin);
        canvas.drawRoundRect(margin, margin, getWidth() - margin, getHeight() - margin, radius, radius, paint);
        canvas.drawRoundRect(margin + inset, margin + inset, getWidth() - margin - inset, getHeight() - margin - inset, radius, radius, paint);
        // The tick is part of the label, so the centring measures it too.
        String label = check ? "√" + text : text;
        textPaint.setTextSize(getHeight() * 0.45f);
        textPaint.setColor(color);
        // A baseline at half height plus 0.4 of the text size puts the glyphs roughly mid-box.
        canvas.drawText(label, getWidth() / 2f - textPaint.measureText(label) / 2, getHeight() * 0.5f + textPaint.getTextSize() * 0.4f, textPaint);
    }
}
