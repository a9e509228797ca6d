/*
 * Draws a "价格:" label followed by an amount drawn through Function.DrawMoneyText, with text sizes
 * and offsets scaled by the activity width.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PriceView extends View{
    Paint textPaint = new Paint();
    Paint paint = new Paint();
    MainActivity self;
    int price;
    int money;
    public PriceView(MainActivity act,int money){
        super(act.getBaseContext());
        this.self = act;
        // price gets the same argument as money; onDraw draws only money.
        this.price = money;

        textPaint.setTypeface(GameData.font);
        textPaint.setTextSize(self.width*0.03f);
        this.money = money;
        paint.setTypeface(GameData.font);

    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        textPaint.setColor(Color.BLACK);
        canvas.drawText("价格:",0,self.width*0.025f,textPaint);
        Function.DrawMoneyText(canvas,paint,textPaint,self.width*0.03f,self.width*0.09f,self.width*0.025f,money);
    }
}
