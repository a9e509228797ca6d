/*
 * Draws a progress bar and caption that advance one step on every onDraw, so progress counts
 * redraws, not time. The bar fills 0.01 per step and stops at 100. Below 100 a dotted progress
 * text shows; at 100 the finish text shows in orange with a black outline.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ProgressView extends View{
    RectF rect = new RectF();
    Paint paint= new Paint();
    int progress=0;
    String progressText;
    String finishText;
    Paint textPaint=new Paint();
    MainActivity self;
    public ProgressView(MainActivity act,String progressText,String finishText){
        super(act.getBaseContext());
        this.progressText = progressText;
        this.finishText = finishText;
        this.self = act;
        textPaint.setTypeface(GameData.font);
        textPaint.setTextSize(self.width*0.06f);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.left=self.width*0.01f;
        rect.top=self.width*0.01f;
        rect.right=getWidth()-self.width*0.01f;
        rect.bottom=getHeight()*0.5f;
        // Each redraw, including ones from layout, moves progress on by one.
        progress = Math.min(progress+1,100);
        Function.DrawBar(canvas,paint,0xff000000,0xffff0000,rect,self.width*0.005f,0.01f*progress);
        // Dot count cycles 0 to 5, changing every five frames: progress 47 gives 17 / 5 = 3 dots.
        int n=(progress%30)/5;
        float x;
        float y=getHeight()*0.5f+textPaint.getTextSize();
        if(progress<100) {
            String str=progressText;
            for (int i=0;i<n;i++){
                str+=".";
            }
            x=getWidth()*0.5f-textPaint.measureText(str)/2;
            textPaint.setColor(0xff000000);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(str, x, y, textPaint);
        }
        else {
            x=getWidth()*0.5f-textPaint.measureText(finishText)/2;
            textPaint.setColor(0xffff6400);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(finishText, x, y, textPaint);
            textPaint.setColor(0xff000000);
            // Second pass draws a black outline, stroke 4.5% of the text size, over the orange
            // fill.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(textPaint.getTextSize()*0.045f);
            canvas.drawText(finishText, x, y, textPaint);
        }
    }
}
