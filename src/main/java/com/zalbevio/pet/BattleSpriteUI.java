/*
 * Draws a detail panel for one battle sprite: its name outlined in its quality color, a row of the
 * five elements with positive values, and one line per buff. Text size and stroke width are set
 * once for the name and reused by every later line.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

//用于显示战斗中精灵详情的界面
public class BattleSpriteUI extends View {
    Paint paint,textPaint;
    MainActivity self;
    //显示的精灵
    BattleSprite sprite;
    //五行颜色信息
    static int[] colors = new int[]{
            Color.YELLOW,
            Color.GREEN,
            Color.CYAN,
            Color.RED,
            0xFFB87333,
    };
    String[] eNames = new String[]{
            "金","木","水","火","土"
    };
    public BattleSpriteUI(MainActivity self,BattleSprite sprite) {
        super(self.getBaseContext());
        paint = new Paint();
        textPaint = new Paint();
        this.self = self;
        this.sprite = sprite;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The name is placed using this view's width, while the later sections are placed using
        // the activity width through self.width.
        float x = getWidth() * 0.02f, y = getWidth() * 0.01f;  //基础大小
        float size;
        int quality = sprite.quality.getValue();

        //名称书写
        size=getWidth()*0.04f;               //文字大小
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(GameData.font);
        textPaint.setColor(GameData.abilityColor[quality]);
        textPaint.setTextSize(size);
        // Text is drawn at its baseline, so y + textSize puts the glyphs below the top margin.
        canvas.drawText(sprite.name, x, y + textPaint.getTextSize(), textPaint);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(textPaint.getTextSize() * 0.045f);
        canvas.drawText(sprite.name, x, y + textPaint.getTextSize(), textPaint);

        //标题文字
        Function.drawTagBar(self, canvas, paint, 0.16f, 0.05f, 0.02f, 0.06f, "五行属性");
        x = self.width * 0.02f;
        y = self.width * 0.12f;
        int[] e = sprite.E;
        for(int i = 0;i < e.length;i++){
            // Elements whose value is zero or negative are left out; each one shown takes its
            // symbol, a one-size gap, its number, then a two-size gap.
            if(e[i] > 0){
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(colors[i]);
                canvas.drawText(eNames[i], x, y + textPaint.getTextSize(), textPaint);
                textPaint.setColor(Color.BLACK);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(eNames[i], x, y + textPaint.getTextSize(), textPaint);
                x += textPaint.getTextSize();
                canvas.drawText(String.valueOf(e[i]), x, y + textPaint.getTextSize(), textPaint);
                x += textPaint.getTextSize() * 2f;
            }
        }

        Function.drawTagBar(self, canvas, paint, 0.16f, 0.05f, 0.02f, 0.18f, "buff效果");
        x = self.width * 0.02f;
        y = self.width * 0.24f;
        for(BattleSprite.SpriteBuff buff:sprite.buffs){
            //格式buffname  level  round效果1： 效果2：
            String text = buff.name + "  lv" + buff.level.getValue() + "  " + (buff.round.getValue() == -1 ? "常驻buff" + "  效果1：" :buff.round.getValue() + "回合  效果1：") + buff.value.getValue() + "  效果2：" + buff.value1.getValue();
            // Buffs of type 0 are drawn in blue and all others in red.
            if(buff.type.getValue() == 0){
                textPaint.setColor(Color.BLUE);
            }
            else textPaint.setColor(Color.RED);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, x, y + textPaint.getTextSize(), textPaint);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(text, x, y + textPaint.getTextSize(), textPaint);
            y += textPaint.getTextSize() * 1.1f;
        }
    }
}
