/*
 * Renders the battle log as wrapped lines of colored text, newest entry first, and resizes itself
 * to fit what it drew. onDraw resets a shared pen position, then for each of the latest 100
 * entries chains drawName, drawInfo and drawDamage. Each call draws one fragment, moves startX
 * right, and breaks to a new line when the fragment would pass endLen. The drawn height is then
 * written into the layout params, and onMeasure reports it.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BattleLog extends View {
    static class LogText {
        BattleSprite.Skill skill;
        BattleSprite source;
        BattleSprite target;
        int damage;
    }
    ArrayList<LogText> logTexts;
    Paint textPaint;
    MainActivity self;
    /**
     * Pen position shared by the draw helpers; a wrap resets startX to the 2% left margin and
     * moves startY down.
     */
    float startX;
    float startY;
    float drawLen;
    float endLen;
    int width;
    int height;
    float textSize;
    public BattleLog(MainActivity m) {
        super(m.getBaseContext());
        logTexts = new ArrayList<>();
        textPaint = new Paint();
        width = 100;
        height = 100;
        self = m;
        // 3.2% of the activity width, e.g. 32px at 1000px wide; the wrap estimates also treat it
        // as the width of one character.
        textSize = m.width * 0.032f;
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(textSize * 0.045f);
        textPaint.setTypeface(GameData.font);
    }
    public void drawText(Canvas canvas,LogText l){

    }
    /**
     * Estimates the width as one textSize per character; if that passes endLen, sub is how many
     * characters still fit. With textSize 32, endLen 960 and startX 900, a 3-character text gives
     * 996 > 960, so sub = (int)(60 / 32) = 1: one character ends this line and two start the next.
     */
    public void drawInfo(Canvas canvas,String text){
        int sub = text.length();
        if(startX + text.length() * textSize > endLen) sub = (int) ((endLen - startX) /  textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        if(sub == text.length()) {
            canvas.drawText(text,startX,startY,textPaint);
            startX += textPaint.measureText(text);
        }
        else {
            if(sub > 0) canvas.drawText(text.substring(0,sub),startX,startY,textPaint);
            startX = self.width * 0.02f;
            startY += textSize * 1.1f;
            canvas.drawText(text.substring(sub),startX,startY,textPaint);
            startX += textPaint.measureText(text.substring(sub));
        }
    }
    /**
     * Wraps like drawInfo but assumes digits are half a textSize wide, so the fitting count is
     * doubled; shows the absolute value, green when positive and red for zero or negative.
     */
    public void drawDamage(Canvas canvas,int damage){
        int color;
        if(damage > 0) color = Color.GREEN;
        else color = Color.RED;
        String text = String.valueOf(Math.abs(damage));
        int sub = text.length();
        if(startX + text.length() * 0.5f * textSize > endLen) sub = (int) ((endLen - startX) /  textSize) * 2;
        textPaint.setColor(color);
        textPaint.setStyle(Paint.Style.FILL);
        if(sub == text.length()) {
            canvas.drawText(text,startX,startY,textPaint);
            startX += textPaint.measureText(text);
        }
        else {
            if(sub > 0) canvas.drawText(text.substring(0,sub),startX,startY,textPaint);
            startX = self.width * 0.02f;
            startY += textSize * 1.2f;
            canvas.drawText(text.substring(sub),startX,startY,textPaint);
            startX += textPaint.measureText(text.substring(sub));
        }
    }
    /**
     * Fills the name in its color, then strokes it in black so the outline lies on top; this
     * leaves the paint in STROKE, which drawInfo and drawDamage reset to FILL before drawing.
     */
    public void drawName(Canvas canvas,String text,int color){
        int sub = text.length();
        if(startX + text.length() * textSize > endLen) sub = (int) ((endLen - startX) /  textSize);
        if(sub == text.length()){
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(color);
            canvas.drawText(text,startX,startY,textPaint);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(text,startX,startY,textPaint);
            startX += textPaint.measureText(text);
        }
        else{
            if(sub > 0){
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(color);
                canvas.drawText(text.substring(0,sub),startX,startY,textPaint);
                textPaint.setColor(Color.BLACK);
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(text.substring(0,sub),startX,startY,textPaint);
            }
            startX = self.width * 0.02f;
            startY += textSize * 1.1f;
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(color);
            canvas.drawText(text.substring(sub),startX,startY,textPaint);
            textPaint.setColor(Color.BLACK);
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(text.substring(sub),startX,startY,textPaint);
            startX += textPaint.measureText(text.substring(sub));

        }
    }
    /**
     * Extends end by as many one-textSize characters as fit in what remains of drawLen after
     * measuring start..end, capped at the text length; e.g. drawLen 960, measured 800 and textSize
     * 32 add (int)(160 / 32) = 5 characters.
     */
    public String getDrawText(int start,int end,String text){
        return text.substring(start,Math.min(end + (int)((drawLen - textPaint.measureText(text.substring(start,end))) / textSize),text.length()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(width, height);
        // Reports the size stored by the last onDraw, which is 100x100 before the first draw.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startX = self.width * 0.02f;
        // startY is a text baseline, so the first line sits one textSize down; drawLen and endLen
        // leave a 2% right margin to match the left one.
        startY = textSize;
        drawLen = self.width * 0.96f;
        endLen = self.width * 0.96f ;
        synchronized (this){
            LogText l;
            int start = Math.max(0,logTexts.size() - 100);
            for(int i = logTexts.size() - 1;i >= start;i--){
                l = logTexts.get(i);
                // A skill entry reads as the source using the skill on the target for N damage
                // when type is 0 and as a heal otherwise, worded as a self-heal when source and
                // target are the same sprite; skill names use the abilityColor entry one above
                // their quality.
                if(l.skill != null){
                    drawName(canvas,l.source.name,GameData.abilityColor[l.source.quality.getValue()]);
                    drawInfo(canvas,"使用技能");
                    if(l.skill.type == 0){

                        drawName(canvas,l.skill.name,GameData.abilityColor[l.skill.quality.getValue() + 1]);
                        drawInfo(canvas,"对");
                        drawName(canvas,l.target.name,GameData.abilityColor[l.target.quality.getValue()]);
                        drawInfo(canvas,"造成了");
                        drawDamage(canvas,l.damage);
                        drawInfo(canvas,"点伤害;");


                    }
                    else{
                        drawName(canvas,l.skill.name,GameData.abilityColor[l.skill.quality.getValue() + 1]);
                        if(l.source != l.target) {
                            drawInfo(canvas,"为");
                            drawName(canvas,l.target.name,GameData.abilityColor[l.target.quality.getValue()]);
                            drawInfo(canvas,"回复了");
                        }
                        else drawInfo(canvas,"为自身回复了");
                        drawDamage(canvas,l.damage);
                        drawInfo(canvas,"点血量;");
                    }
                }

                else if(l.target == null){
                    drawName(canvas,l.source.name,GameData.abilityColor[l.source.quality.getValue()]);
                    if(l.damage > 0) drawInfo(canvas,"回复了");
                    else drawInfo(canvas,"损失了");
                    drawDamage(canvas,l.damage);
                    drawInfo(canvas,"点血量;");
                }
                startY += textSize;
                startX = self.width * 0.02f;
            }
            this.width = self.width;
            // The height covers every drawn line plus one textSize below; setting the layout
            // params requests a new layout so the parent applies the new size.
            this.height = (int)(startY + textSize);
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.width = this.width;
            lp.height = this.height;
            this.setLayoutParams(lp);
            setMeasuredDimension(width, height);
        }
    }
}
