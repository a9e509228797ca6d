/*
 * Shows a grid of a pet's skills as grey circles, five to a row, and lets the player pick one by
 * tapping. The constructor creates one Circle per skill, and onDraw works out each circle's
 * position and radius and stores them through drawSkillBack. The touch listener tests taps against
 * those stored circles, so hit testing only works after the first draw. getSelectSkill then reads
 * back whichever circle was last tapped.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SelectSkillUI extends View {
    MainActivity self;
    Paint paint = new Paint();
    float radius;
    int width,height;
    /**
     * One entry per skill, in the same order as the list given to the constructor.
     */
    Circle[] circles;
    /**
     * Returns the first circle marked as tapped, or null when nothing is selected. That happens
     * before any tap and after a tap that lands outside every circle.
     */
    public PetSkill getSelectSkill(){
        for (Circle circle:circles)
            if (circle.isClick)
                return circle.skill;
        return null;
    }
    /**
     * Hit area for one skill. Its x, y and r stay 0 until drawSkillBack fills them, and with r = 0
     * the strict comparison in contains is always false.
     */
    static class Circle{
        float x,y,r;
        PetSkill skill;
        boolean isClick;
        public boolean contains(float px,float py){
            // A point exactly on the edge counts as outside because the comparison is strict.
            return r>Math.sqrt((x-px)*(x-px)+(y-py)*(y-py));
        }
    }
    public SelectSkillUI(MainActivity self, ArrayList<PetSkill> skills) {
        super(self.getBaseContext());
        this.self=self;
        // textPaint is declared further down, but field initializers run before the constructor
        // body, so it already exists here.
        textPaint.setTypeface(GameData.font);
        circles=new Circle[skills.size()];
        for (int i=0;i<circles.length;i++) {
            circles[i]=new Circle();
            circles[i].skill=skills.get(i);
        }
        width=(int)(self.width*0.8f);
        // Row count is skills.size()/5 + 1, so 7 skills give 2 rows and a height of 0.36 × screen
        // width. Exactly 5 skills also give 2 rows.
        height=(int)(self.width*0.18f*((skills.size()/5)+1));
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every circle is reset on each press, so a tap on empty space clears the
                // selection and at most the tapped circles stay marked.
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                    for (Circle circle:circles)
                        if (circle.contains(event.getX(),event.getY()))
                            circle.isClick=true;
                        else
                            circle.isClick=false;

                invalidate();
                return true;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, height);
        setMeasuredDimension(widthMeasureSpec, height);
    }
    Paint textPaint=new Paint();

    private void drawText(Canvas canvas, float x, float y, String str, int color) {
        Function.drawOutlineText(canvas, textPaint, str, x, y, color);
    }
    public void drawSkillText(Canvas canvas, float x, float y, PetSkill skill) {
        String name =GameData.skills[skill.id.getValue()].name;
        // Names shorter than 4 characters go on one line, with the size shrinking by length. A
        // 2-character name gets 0.05 × screen width.
        if (name.length()<4) {
            float textSize = 0.1f * self.width / (name.length());
            textPaint.setTextSize(textSize);
            // Subtracting half the measured width centres the text on x. The 0.35 × textSize drop
            // lowers the baseline so the glyphs sit around y.
            drawText(canvas, x - textPaint.measureText(name) / 2, y + textSize * 0.35f,
                name, GameData.abilityColor[skill.quality.getValue() + 1]);
        } else if(name.length()<6){
            // Names of 4 or 5 characters split after the second character into two lines. The size
            // divides by 2 or 3 respectively.
            float textSize = 0.1f * self.width / (name.length()==4?2:3);
            textPaint.setTextSize(textSize);
            // The first line is raised a quarter of the text size, and the second sits 1.2 ×
            // textSize below it.
            float y0 = y - 0.25f * textSize;
            textPaint.setTextSize(textSize);
            drawText(canvas, x - textPaint.measureText(name.substring(0,2)) / 2, y0,
                name.substring(0,2), GameData.abilityColor[skill.quality.getValue() + 1]);
            drawText(canvas, x - textPaint.measureText(name.substring(2)) / 2, y0 + textSize*1.2f,
                name.substring(2), GameData.abilityColor[skill.quality.getValue() + 1]);
        }else{
            // Names of 6 or more characters split after the third character. The divisor is 3 for
            // exactly 6 characters and 4 otherwise.
            float textSize = 0.1f * self.width / (name.length()==6?3:4);
            textPaint.setTextSize(textSize);
            float y0 = y - 0.25f * textSize;
            textPaint.setTextSize(textSize);
            drawText(canvas, x - textPaint.measureText(name.substring(0,3)) / 2, y0,
                name.substring(0,3), GameData.abilityColor[skill.quality.getValue() + 1]);
            drawText(canvas, x - textPaint.measureText(name.substring(3)) / 2, y0 + textSize*1.2f,
                name.substring(3), GameData.abilityColor[skill.quality.getValue() + 1]);
        }
    }

    /**
     * Records the circle's geometry for later hit tests, then paints a grey fill and an outline.
     * The outline is red when selected and black otherwise. The y passed in is the top of the
     * circle, so the centre is y + radius.
     */
    public void drawSkillBack(Canvas canvas, int i, float x, float y, PetSkill skill) {
        circles[i].x=x;
        circles[i].y=y+radius;
        circles[i].r=radius;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffC6C6C6);
        canvas.drawCircle(x,y+radius,radius,paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circles[i].isClick?Color.RED:Color.BLACK);
        paint.setStrokeWidth(self.width*0.005f);
        canvas.drawCircle(x,y+radius,radius,paint);
        if (skill!=null)
            drawSkillText(canvas,x,y+radius,skill);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is recomputed on every draw from the view's current width.
        radius=getWidth()*0.09f;
        float step=self.width*0.08f/6;
        for (int i=0;i<circles.length;i++){
            int x=i%5;
            int y=i/5;
            // Column is i % 5 and row is i / 5. Each cell advances by one diameter plus one step,
            // so index 6 (col 1, row 1) is centred at x = 2·step + 3·radius.
            drawSkillBack(canvas, i, step + radius *2* x+radius +step*x, step+ radius *2* y +step*y,circles[i].skill);
        }
    }
}
