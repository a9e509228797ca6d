/*
 * Draws a per-sprite statistics table for team 0 of a battle. The constructor sums each of the
 * three battleData values over team 0 once into max. onDraw then writes one row per team 0 sprite:
 * its outlined name, the value of the statistic chosen by type, and that value as a share of the
 * team total.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

//战斗结算绘制界面
public class BattleResultUI extends View {
    ArrayList<BattleSprite> sprites;    //记录战斗生物
    Paint textPaint;
    MainActivity self;
    /**
     * The totals are fixed at construction; if battleData changes later, the values shown update
     * but the percentages still divide by these sums.
     */
    int[] max;    //各统计项总和
    /**
     * 0, 1 or 2 selects the battleData index and its total; any other value draws only the names.
     */
    int type;     //显示的统计项
    public BattleResultUI(MainActivity m, ArrayList<BattleSprite> sprites) {
        super(m.getBaseContext());
        max = new int[3];
        textPaint = new Paint();
        this.sprites = sprites;
        textPaint.setTypeface(GameData.font);
        this.self = m;
        for(BattleSprite s:this.sprites){
            if(s.team.getValue() == 0){
                max[0] += s.battleData[0].getValue();     //计算三项数据的总和
                max[1] += s.battleData[1].getValue();
                max[2] += s.battleData[2].getValue();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = self.width * 0.032f;         //设置基本大小
        textPaint.setTextSize(size);
        textPaint.setStrokeWidth(size * 0.045f);
        float y = size;
        for(BattleSprite s:sprites) {
            if (s.team.getValue() == 0) {
                float x = self.width * 0.02f;
                textPaint.setColor(GameData.abilityColor[s.quality.getValue()]);
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(s.name, x, y, textPaint);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(Color.BLACK);
                canvas.drawText(s.name, x, y, textPaint);
                // The value column starts 7 text sizes right of the name, and the percentage
                // starts 6 text sizes further right.
                x += size * 7f;
                switch (type){                  //类型为输出
                    case 0:{
                        textPaint.setColor(Color.RED);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText(String.valueOf(s.battleData[0].getValue()),x,y,textPaint);
                        textPaint.setColor(Color.BLACK);
                        canvas.drawText(getP(s.battleData[0].getValue(),max[0]) + "%",x + size * 6f,y,textPaint);
                        break;
                    }
                    case 1:{
                        textPaint.setColor(0xFFB87333);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText(String.valueOf(s.battleData[1].getValue()),x,y,textPaint);
                        textPaint.setColor(Color.BLACK);
                        canvas.drawText(getP(s.battleData[1].getValue(),max[1]) + "%",x + size * 6f,y,textPaint);
                        break;
                    }
                    case 2:{
                        textPaint.setColor(Color.GREEN);
                        textPaint.setStyle(Paint.Style.FILL);
                        canvas.drawText(String.valueOf(s.battleData[2].getValue()),x,y,textPaint);
                        textPaint.setColor(Color.BLACK);
                        canvas.drawText(getP(s.battleData[2].getValue(),max[2]) + "%",x + size * 6f,y,textPaint);
                        break;
                    }
                }
                y += size * 1.1f;
            }
        }
    }
    //百分比统计
    public float getP(int a, int max){
        // Truncates the percentage to two decimals: a = 37 and max = 120 give 3083.33, then 3083,
        // then 30.83. When both are 0 the float division yields NaN, which the int cast turns into
        // 0.
        return (int)((float)a / max * 10000) * 0.01f;
    }
}
