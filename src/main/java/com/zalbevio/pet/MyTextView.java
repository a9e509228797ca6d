/*
 * Draws its text in fixed-size chunks, each centred across the view, filled with outPaint and then
 * stroked with linePaint. setText and setColumn only store and invalidate. isClick attaches or
 * removes a pressed-look touch listener.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Outlined text, centred across its box from the top, column characters a line (0 keeps it on one line). outPaint
 * fills the glyphs, so a shader set on it colours the text.
 */
public class MyTextView extends View {
    Paint outPaint = new Paint();
    Paint linePaint = new Paint();
    String text = "";
    int column;

    public MyTextView(MainActivity self, float textSize) {
        super(self.getBaseContext());
        outPaint.setTypeface(GameData.font);
        outPaint.setTextSize(textSize);
        linePaint.setTypeface(GameData.font);
        linePaint.setTextSize(textSize);
        linePaint.setStyle(Paint.Style.STROKE);
        // The outline's stroke is 0.045 of the text size, so it scales with the text.
        linePaint.setStrokeWidth(textSize * 0.045f);
    }

    void setText(String text) {
        this.text = text;
        invalidate();
    }

    void setColumn(int column) {
        this.column = column;
        invalidate();
    }

    /**
     * A clickable text dims while pressed, as the buttons do.
     */
    void isClick(boolean click) {
        // false passes null, which removes any listener set before.
        setOnTouchListener(click ? new ButtonOnTouch() : null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Seven characters with column 3 give perLine 3 and 3 lines, of three, three and one
        // characters. Empty text gives perLine 1 and 0 lines, so nothing is drawn.
        int perLine = column > 0 ? column : Math.max(text.length(), 1);
        int lines = (text.length() + perLine - 1) / perLine;
        float size = outPaint.getTextSize();
        // Lines start at the top of the box and are 1.2 sizes apart.
        float y = size;
        for (int i = 0; i < lines; i++) {
            String line = text.substring(i * perLine, Math.min((i + 1) * perLine, text.length()));
            float x = (getWidth() - outPaint.measureText(line)) / 2;
            // The fill comes first, so the stroke outline lies over the glyph edges.
            canvas.drawText(line, x, y, outPaint);
            canvas.drawText(line, x, y, linePaint);
            y += 1.2f * size;
        }
    }
}
