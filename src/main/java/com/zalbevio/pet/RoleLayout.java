/*
 * Draws a player status panel from GameData.playerSave inside a rounded frame. It shows the day's
 * play time with a reward countdown, a bar row, money and the 灵晶 value, and an energy bar. Every
 * size comes from the view width, and each row sits 1.8 text sizes below the previous one.
 * Pressing on either bar sets a flag so that onDraw overlays its numeric value. Lifting or
 * cancelling clears the flag. The bar rectangles used for hit testing are the ones laid out by the
 * most recent onDraw.
 */
package com.zalbevio.pet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class RoleLayout extends View {
    Paint outPaint=new Paint();
    Paint inPaint=new Paint();
    Paint textPaint=new Paint();
    RectF rect=new RectF();
    RectF barRect=new RectF();
    RectF energyBar=new RectF();
    /**
     * Set only while a press that began on the matching bar is held; onDraw reads them to decide
     * whether to draw the number.
     */
    boolean isClickBar=false;
    boolean isClickEnergy=false;
    public RoleLayout(Context context)
    {
        super(context);
        outPaint.setTypeface(GameData.font);
        inPaint.setTypeface(GameData.font);
        textPaint.setColor(Color.BLACK);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // else-if means at most one flag is set per press; the bars sit on
                        // separate rows.
                        if(barRect.contains(event.getX(),event.getY()))
                        {
                            isClickBar=true;
                        }
                        else if(energyBar.contains(event.getX(),event.getY()))
                        {
                            isClickEnergy=true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_CANCEL:
                        isClickBar=false;
                        isClickEnergy=false;
                        break;
                }
                invalidate();
                return true;
            }
        });
    }
    public String getTimeSDKText()
    {
        return null;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is inset by 0.8% of the view width on every side. bottom also uses the width,
        // so the margin stays uniform.
        float right=getWidth()-getWidth()*0.008f;
        float bottom=getHeight()-getWidth()*0.008f;
        // Base text size is 3.6% of the frame's right edge. Row spacing, bar offsets and stroke
        // widths all scale from it.
        float text=right*0.036f;
        outPaint.setTextSize(text);
        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setStrokeWidth(right*0.008f);
        inPaint.setTextSize(text);
        textPaint.setTextSize(text);
        outPaint.setColor(Color.BLACK);
        rect.left=getWidth()*0.008f;
        rect.top=getWidth()*0.008f;
        rect.right=right;
        rect.bottom=bottom;
        canvas.drawRoundRect(rect,right*0.100f,right*0.100f, outPaint);
        //分区域
        outPaint.setStrokeWidth(text*0.045f);

        float textX=right*0.030f;
        float textY=text+right*0.040f;
        //第一部分个人信息
        {
            //第零行：
            inPaint.setColor(Color.BLACK);
            canvas.drawText("当日游戏时长:"+Function.timeData(GameData.playerSave.onLineTime),textX,textY,inPaint);
            inPaint.setColor(Function.getLevelColor(GameData.playerSave.level.getValue()));
            inPaint.setColor(Color.BLACK);
            // The countdown targets the next threshold at 5, 10, 20 or 30 units of 60. For
            // example, onLineTime 400 falls under 600, so it shows 600-400 = 200. From 30*60 up to
            // 60*60 no countdown is drawn.
            if(GameData.playerSave.onLineTime<(60*60))
            {
                if(GameData.playerSave.onLineTime<(5*60))
                {
                    canvas.drawText("奖励倒计时："+Function.timeData(5*60-GameData.playerSave.onLineTime),right*0.500f,textY,inPaint);
                }
                else if(GameData.playerSave.onLineTime<(10*60))
                {
                    canvas.drawText("奖励倒计时："+Function.timeData(10*60-GameData.playerSave.onLineTime),right*0.500f,textY,inPaint);
                }
                else if(GameData.playerSave.onLineTime<(20*60))
                {
                    canvas.drawText("奖励倒计时："+Function.timeData(20*60-GameData.playerSave.onLineTime),right*0.500f,textY,inPaint);
                }
                else if(GameData.playerSave.onLineTime<(30*60))
                {
                    canvas.drawText("奖励倒计时："+Function.timeData(30*60-GameData.playerSave.onLineTime),right*0.500f,textY,inPaint);
                }
            }
            //第一行
            textY+=text*1.800f;
            canvas.drawText("废弃：",textX,textY,inPaint);
            // The bar runs from 4 text sizes right of the label to 80% of right. It spans from one
            // text size above the baseline to a quarter below, so it brackets the row's text.
            barRect.left=textX+4*text;
            barRect.top=textY-text;
            barRect.right=right*0.800f;
            barRect.bottom=textY+text*0.250f;
            Function.DrawBar(canvas, outPaint, Color.BLACK, Color.YELLOW, barRect, text*0.100f, 0.8f);
            if(isClickBar)
            {
                String barText="800/1000";
                float length=textPaint.measureText(barText);
                // Centres the label in the bar: left plus (bar width minus text length)/2.
                float startx=(barRect.right-barRect.left)/2-length/2+barRect.left;
                canvas.drawText(barText,startx,textY,textPaint);
            }
            //第二行
            textY+=text*1.800f;
            // Sets the stroke style and width again just before outPaint goes to DrawMoneyText, so
            // that call gets these settings whatever earlier drawing left on the paint.
            outPaint.setStyle(Paint.Style.STROKE);
            outPaint.setStrokeWidth(text*0.045f);
            canvas.drawText("金钱：",textX,textY,inPaint);
            Function.DrawMoneyText(canvas,outPaint,inPaint, text, textX+3*text, textY,GameData.playerSave.money.getValue());
            inPaint.setColor(Color.BLACK);
            canvas.drawText("灵晶："+GameData.playerSave.yuanbao.getValue(),right/2,textY,inPaint);
            //第三行
            inPaint.setColor(Color.BLACK);
            textY+=text*1.800f;
            canvas.drawText("活力值:",textX,textY,inPaint);
            // Shares the first bar's left and right so both bars line up in one column.
            energyBar.left=barRect.left;
            energyBar.top=textY-text;
            energyBar.right=barRect.right;
            energyBar.bottom=textY+text*0.250f;
            // The 1000.00f divisor forces float division, so an energy of 250 gives a fill
            // fraction of 0.25.
            Function.DrawBar(canvas, outPaint, Color.BLACK, Color.BLUE, energyBar, text*0.100f, GameData.playerSave.energy.getValue()/1000.00f);
            if(isClickEnergy)
            {
                String m=GameData.playerSave.energy.getValue()+"/1000";
                float width=textPaint.measureText(m);
                // Same centring as the first bar's label, done in two steps.
                float x=(energyBar.right-energyBar.left)/2;
                x=x-width/2+energyBar.left;
                canvas.drawText(m, x, textY, textPaint);
            }
        }
    }

}
