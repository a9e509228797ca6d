/*
 * Turns horizontal finger positions into a whole number from min to max and draws that number
 * beside a filled bar with a round knob. Touches only map correctly after onSizeChanged has laid
 * out the bar, since setNumber measures x against it. Every press, drag and release calls
 * setNumber, which also pushes price times number into priceView when one is attached. onDraw
 * reads number back to fill the bar and place the knob.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draggable bar that picks a whole number from min to max: a count from 1 to max, or with three
 * arguments a price in copper from min to max. The value is shown on the left and the bar fills to
 * it on the right. When priceView is set, its money follows price times the count.
 */
public class SelectBarView extends View {
    MainActivity self;
    /**
     * Optional; when set, its money is rewritten on every change of value, not on draw.
     */
    PriceView priceView;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    Paint linePaint = new Paint();
    RectF bar = new RectF();
    /**
     * number stays inside [min, max] because setNumber clamps the fraction before scaling.
     */
    int min, max, number;
    // A count bar shows 数量, a price bar shows the money text.
    boolean isCount;
    // Set by a press on the view and cleared on release; while set, the value follows the finger.
    boolean isTouch;

    SelectBarView(MainActivity self, int max) {
        this(self, 1, max);
        // The three-argument constructor leaves isCount false, so it is set after delegating; a
        // count bar starts at 1.
        isCount = true;
    }

    SelectBarView(MainActivity self, int min, int max) {
        super(self.getBaseContext());
        this.self = self;
        this.min = min;
        this.max = max;
        number = min;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        linePaint.setTypeface(GameData.font);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouch = true;
                    setNumber(event.getX());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag changes the value only after a press that began on this view.
                    if (isTouch) setNumber(event.getX());
                    break;
                case MotionEvent.ACTION_UP:
                    if (isTouch) setNumber(event.getX());
                    isTouch = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    isTouch = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    int getNumber() {
        return number;
    }

    /**
     * Maps x onto the bar, where its left end is min and its right end max; points past either end
     * count as that end.
     */
    void setNumber(float x) {
        // For a bar from 200 to 500 px, x = 350 gives s = 0.5; x = 100 gives 0.
        float s = Math.max(0, Math.min(1, (x - bar.left) / (bar.right - bar.left)));
        // With min 1 and max 10, s = 0.5 gives 1 + round(4.5) = 6.
        number = min + Math.round(s * (max - min));
        if (priceView != null) {
            // E.g. a price of 30 at a count of 6 sets money to 180.
            priceView.money = priceView.price * number;
            priceView.invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar takes the right half of the view, a third of its height, with room for the knob
        // at both ends.
        bar.set(w * 0.5f, h / 3f, w - h * 0.3f, h * 2 / 3f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float textSize = self.width * 0.028f;
        // Moves the baseline below the centre so the text sits roughly centred in the height.
        float y = h / 2 + textSize * 0.35f;
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        if (isCount) {
            canvas.drawText("数量：" + number, self.width * 0.01f, y, textPaint);
        } else {
            canvas.drawText("价格：", self.width * 0.01f, y, textPaint);
            // The money text starts three character widths after the label's left edge.
            Function.DrawMoneyText(canvas, linePaint, textPaint, textSize, self.width * 0.01f + textSize * 3, y, number);
        }
        // When min equals max the bar shows full rather than dividing by zero.
        float s = max > min ? (float) (number - min) / (max - min) : 1;
        Function.DrawBar(canvas, paint, Color.BLACK, 0xff8d6e63, bar, self.width * 0.004f, s);
        // The knob sits at the same fraction as the fill, so it marks the fill's end.
        float x = bar.left + (bar.right - bar.left) * s;
        // The knob is drawn at half alpha while it is held.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isTouch ? 0x808d6e63 : 0xff8d6e63);
        canvas.drawCircle(x, h / 2, h * 0.25f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(isTouch ? 0x80000000 : Color.BLACK);
        canvas.drawCircle(x, h / 2, h * 0.25f, paint);
    }
}
