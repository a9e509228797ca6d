/*
 * Draws a one- or two-line sale confirmation for item id sold in quantity number. Text size and
 * offsets come from the activity's width field. A drawing cursor x advances left to right through
 * the prefix, the item name in its quality colour with a black outline, the quantity, and the
 * money total of price times number from DrawMoneyText. The trailing phrase is then split at the
 * first character that would pass maxx.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class SaleItemView extends View {
    Paint textPaint=new Paint();
    Paint outPaint=new Paint();
    MainActivity self;
    int id=0;
    int number=1;
    public SaleItemView(MainActivity context,int id,int number)
    {
        super(context.getBaseContext());
        self=context;
        this.id=id;
        this.number=number;
        textPaint.setTypeface(GameData.font);
        outPaint.setTypeface(GameData.font);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float tsize=self.width*0.030f;
        float xoffset=self.width*0.020f;
        float yoffset=self.width*0.010f;
        float x=xoffset;
        float y=yoffset+tsize;
        float maxx=getWidth()-self.width*0.04f;
        textPaint.setTextSize(tsize);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText("将出售", x, y, textPaint);
        x+=3*tsize;
        // The colour table is indexed by quality plus one.
        textPaint.setColor(GameData.abilityColor[GameData.items[id].quality.getValue()+1]);
        canvas.drawText(GameData.items[id].name, x, y, textPaint);
        textPaint.setColor(Color.BLACK);
        // A second stroke pass over the coloured fill outlines the name in black.
        textPaint.setStyle(Paint.Style.STROKE);
        canvas.drawText(GameData.items[id].name, x, y, textPaint);
        x+=textPaint.measureText(GameData.items[id].name);
        textPaint.setStyle(Paint.Style.FILL);
        String str="*"+number+"，获得";
        canvas.drawText(str,x,y,textPaint);
        x+=textPaint.measureText(str);
        // DrawMoneyText returns the x where the money text ends, so drawing continues right after
        // it.
        x=Function.DrawMoneyText(canvas,outPaint,textPaint,tsize,x,y, GameData.items[id].price.getValue()*number);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        str="，是否选择继续？";
        int i=0;
        // Leaves i as the number of leading characters that fit before maxx. If 3 fit and the 4th
        // would overflow, i is 3: three characters end line one and the rest start line two.
        for(;i<str.length();i++)
        {
            if(x+textPaint.measureText(str.substring(0,i+1))>maxx)
                break;
        }
        //整句都放得下时全部移到下一行
        if(i==str.length())
        {
            i=0;
        }
        // When i is 0, either the first character already overflows or the whole phrase fit, and
        // line one gets none of it.
        if(i>0)
        {
            canvas.drawText(str.substring(0,i), x, y,textPaint);
        }
        // The second line starts back at the left offset, 1.2 text sizes lower.
        x=xoffset;
        y+=1.2f*tsize;
        canvas.drawText(str.substring(i), x, y, textPaint);
    }
}
