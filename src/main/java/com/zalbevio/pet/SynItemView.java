/*
 * Builds the confirmation sentence from six parts drawn left to right, with drawPart moving to a
 * new line when the next part would pass the right margin. x and y are reset at the start of every
 * onDraw, so each draw lays the sentence out from the top left again.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Synthesis confirmation text for count items of GameData.items[id]: whole batches of syn[1] are
 * consumed and each makes one syn[0]. With 7 items and batches of 3 it reads 将消耗 name*6，合成
 * product*2，是否选择继续？
 */
public class SynItemView extends View {
    Paint textPaint = new Paint();
    MainActivity self;
    int id;
    EncodeInt[] syn;
    int count;
    // Where the next part of the sentence goes.
    float x, y;

    SynItemView(MainActivity self, int id, EncodeInt[] syn, int count) {
        super(self.getBaseContext());
        this.self = self;
        this.id = id;
        this.syn = syn;
        this.count = count;
        textPaint.setTypeface(GameData.font);
    }

    /**
     * Draws one part of the sentence after the last, on a new line when it does not fit. An item
     * name is filled in its quality colour and outlined in black; other text is plain black.
     */
    void drawPart(Canvas canvas, String str, int itemId) {
        // A part is never split; it moves whole to the next line even if it still overflows there.
        if (x + textPaint.measureText(str) > getWidth() - self.width * 0.02f) {
            x = self.width * 0.02f;
            y += 1.2f * textPaint.getTextSize();
        }
        if (itemId < 0) {
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.BLACK);
            canvas.drawText(str, x, y, textPaint);
        } else {
            // abilityColor is indexed one past the item's quality.
            Function.drawOutlineText(canvas, textPaint, str, x, y, GameData.abilityColor[GameData.items[itemId].quality.getValue() + 1]);
        }
        // The next part starts where this one's measured width ends.
        x += textPaint.measureText(str);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tsize = self.width * 0.030f;
        textPaint.setTextSize(tsize);
        x = self.width * 0.020f;
        y = self.width * 0.010f + tsize;
        // Integer division drops the leftover; a count of 2 with batches of 3 gives 0 and reads
        // *0.
        int made = count / syn[1].getValue();
        drawPart(canvas, "将消耗", -1);
        drawPart(canvas, GameData.items[id].name, id);
        drawPart(canvas, "*" + made * syn[1].getValue() + "，合成", -1);
        drawPart(canvas, GameData.items[syn[0].getValue()].name, syn[0].getValue());
        drawPart(canvas, "*" + made, -1);
        drawPart(canvas, "，是否选择继续？", -1);
    }
}
