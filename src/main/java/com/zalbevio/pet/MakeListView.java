/*
 * Shows the crafting recipes as stacked rounded rows. A touch on a row copies that recipe's id,
 * cost item and money into a MakeItemView and redraws both views. Ids 10001 to 10004 are equipment
 * tiers that MakeItemView rolls randomly, and the others are plain item ids.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class MakeListView extends View {
    Paint paint=new Paint();
    Paint textPaint=new Paint();
    /**
     * Index of the row drawn in red; it starts at 0, so the first row is highlighted before any
     * touch.
     */
    int touchIndex=0;
    MainActivity self;
    MakeData[]makeDataList={
            new MakeData(10001,new SaveItem(200,5),100,"黄阶装备"),
            new MakeData(10002,new SaveItem(201,5),500,"玄阶装备"),
            new MakeData(10003,new SaveItem(202,5),2500,"地阶装备"),
            new MakeData(10004,new SaveItem(203,5),12500,"天阶装备"),
            new MakeData(232,new SaveItem(228,3),10,"经验丹·黄"),
            new MakeData(233,new SaveItem(229,3),50,"经验丹·玄"),
            new MakeData(234,new SaveItem(230,3),250,"经验丹·地"),
            new MakeData(235,new SaveItem(231,3),1250,"经验丹·天")
    };
    static class MakeData
    {
        int id;
        SaveItem costItem;
        int costMoney;
        String name;
        MakeData(int id,SaveItem costItem,int costMoney,String name)
        {
            this.id=id;this.costItem=costItem;this.costMoney=costMoney;this.name=name;
        }
    }
    public void drawView(Canvas canvas, int index) {
        float height=getWidth()*0.25f;
        // Rows are a quarter of the view width tall, with a gap of 0.02 of the screen width before
        // each one, so row i starts at (i+1)·gap + i·height. Example: view width 400 and screen
        // width 500 give a gap of 10 and a height of 100, so row 1 spans 120 to 220.
        float startX=self.width*0.02f,startY=index*height+(index+1)*0.02f*self.width;
        float endX=getWidth()-self.width*0.02f,endY=startY+height;
        float border=self.width*0.004f;
        paint.setColor(touchIndex==index?Color.RED:Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(startX,startY,endX,endY,height/4,height/4,paint);canvas.drawRoundRect(startX+border,startY+border,endX-border,endY-border,height/4,height/4,(paint));
        String str=makeDataList[index].name;
        textPaint.setTextSize(height*0.55f);
        // The name is centred horizontally by its measured width, and its baseline sits 0.4 of the
        // text size below the row's midline.
        canvas.drawText(str,startX+(endX-startX)/2-textPaint.measureText(str)/2,startY+height/2+ textPaint.getTextSize()*0.4f,textPaint);

    }
    public MakeListView(MainActivity self,MakeItemView itemView)
    {
        super(self.getBaseContext());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(GameData.font);
        textPaint.setColor(Color.BLACK);
        this.self=self;
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Uses the same row geometry as drawView, so the hit areas match the drawn rows
                // and exclude the gaps and side margins.
                if(motionEvent.getX()>self.width*0.02f && motionEvent.getX()<view.getWidth()-self.width*0.02f)
                {
                    for(int i=0; i<makeDataList.length; i++)
                    {
                        float height=view.getWidth()*0.25f;
                        float y=self.width*0.02f*(i+1)+i*height;
                        if(motionEvent.getY()>y && motionEvent.getY()<y+height)
                        {
                            touchIndex=i;
                            itemView.costMoney=makeDataList[touchIndex].costMoney;
                            itemView.id=makeDataList[touchIndex].id;
                            itemView.costItem=makeDataList[touchIndex].costItem;
                            itemView.invalidate();
                            view.invalidate();
                            // Returning false on ACTION_DOWN stops Android sending the rest of
                            // this gesture here, so the selection happens on the first press.
                            return false;
                        }
                    }
                }
                return false;
            }
        });
        this.itemView=itemView;
    }
    MakeItemView itemView;
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for(int i=0; i<makeDataList.length; i++)drawView(canvas,i);
    }
}
