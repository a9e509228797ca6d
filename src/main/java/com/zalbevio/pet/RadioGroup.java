/*
 * Draws a horizontal row of rounded, outlined buttons, one per entry of texts, and keeps at most
 * one of them selected. onDraw works out each button's rectangle from the view size on every pass,
 * and the touch listener tests against those rectangles. A button is selected only when the press
 * starts and ends inside it. Selecting one colours it red, clears every other selection and passes
 * its index and label to radioClick. The arrays texts, rectFS, isClicks and isTouch are
 * index-aligned and share one length.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class RadioGroup extends View {
    //按钮名称
    String[] texts;
    //边界区域
    RectF[] rectFS;
    //画笔
    Paint paint=new Paint();
    //按钮是否被点击
    boolean[] isClicks;
    //按钮是否被按下
    boolean[] isTouch;
    //画笔
    Paint textPaint=new Paint();
    MainActivity self;
    //点击监听器
    RadioClick radioClick;
    //外边框宽度
    float margin=0;
    //圆角度数
    float radius=0;
    public RadioGroup(MainActivity activity,String[] texts,RadioClick radioClick)
    {
        super(activity.getBaseContext());
        this.texts=texts;
        rectFS = new RectF[texts.length];
        self=activity;
        paint.setStyle(Paint.Style.STROKE);
        textPaint.setTypeface(GameData.font);
        this.radioClick=radioClick;
        isClicks = new boolean[this.texts.length];
        isTouch = new boolean[this.texts.length];
        // The rectangles start empty, and contains() is false for an empty RectF, so touches do
        // nothing until the first onDraw lays them out.
        for(int i=0;i<rectFS.length;i++)
        {
            rectFS[i]=new RectF();
        }
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    //按下事件
                    case MotionEvent.ACTION_DOWN:
                        // Only records which button the press began in. Nothing is selected until
                        // the finger lifts.
                        for(int i=0;i<rectFS.length;i++)
                        {
                            if(rectFS[i].contains(event.getX(),event.getY()))
                                isTouch[i]=true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The first button that was pressed and also contains the lift point wins,
                        // and break stops the scan there. Lifting outside the pressed button
                        // selects nothing and leaves the old selection alone.
                        for(int i=0;i<rectFS.length;i++)
                        {
                            //区域内点击
                            if(isTouch[i]&&rectFS[i].contains(event.getX(),event.getY()))
                            {
                                //保证只有一个被点击
                                Arrays.fill(RadioGroup.this.isClicks,false);
                                RadioGroup.this.isClicks[i]=true;
                                //调用回调
                                RadioGroup.this.radioClick.onClick(i,RadioGroup.this.texts[i]);
                                break;
                            }
                            //否则就是没有点中
                            else
                            {
                                isTouch[i]=false;
                            }
                        }
                        // Clears the pressed flags on every lift, whether or not a button was
                        // chosen.
                        Arrays.fill(isTouch,false);
                        break;
                    // Ending a gesture without a normal lift drops the pressed state without
                    // selecting anything.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        for(int i=0;i<isTouch.length;i++)
                        {
                            isTouch[i]=false;
                        }
                        break;
                }
                invalidate();
                // Returning true consumes ACTION_DOWN, which is what lets the listener receive the
                // later ACTION_UP.
                return true;
            }
        });
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        radius=getHeight()*0.200f;
        textPaint.setTextSize(getHeight()*0.45f);
        //留出0.2间隔，最后留出一个区域的间隔
        float span=getWidth()*0.200f/(texts.length+1);
        //每一个区域占的宽度
        float area=getWidth()*0.800f/texts.length;
        //外边框宽度
        margin=area*0.040f;
        paint.setStrokeWidth(margin);
        // Inset for the second outline, taken from the activity's width field rather than the
        // view's, which gives each button a double border.
        float tempMar=self.width*0.006f;
        int index=0;
        for(RectF rect:rectFS)
        {
            rect.top=margin;
            rect.left=index*area+(index+1)*span;
            rect.right=rect.left+area;
            rect.bottom=getHeight()-margin;
            // The selected button's outline and label are drawn red; all others are black.
            if(isClicks[index]==false)
            {
                paint.setColor(Color.BLACK);
                textPaint.setColor(Color.BLACK);
            }
            else
            {
                paint.setColor(Color.RED);
                textPaint.setColor(Color.RED);
            }
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.drawRoundRect(rect.left+tempMar,rect.top+tempMar,rect.right-tempMar,rect.bottom-tempMar,radius, radius,paint);
            // The baseline sits 0.4 of the text size below the vertical middle, so the glyphs look
            // roughly centred. x centres the measured label within the rectangle.
            float y=getHeight()*0.5f+textPaint.getTextSize()*0.4f;
            float x=rect.left+(rect.right-rect.left)*0.5f-textPaint.measureText(texts[index])/2;
            canvas.drawText(texts[index], x,y, textPaint);
            index+=1;
        }
    }
}
