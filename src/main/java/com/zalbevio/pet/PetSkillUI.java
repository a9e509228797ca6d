/*
 * Draws a card of details for one pet skill and turns taps on it into dialogs. The constructor
 * sets up the paints and a touch listener. Each onDraw looks up the skill's static data in
 * GameData.skills by petSkill.id and writes the rows top to bottom with a running x and y. It also
 * records tap areas for the special-effect link and for each buff label. The listener reads those
 * areas, so taps only react after a draw has filled them. Each value text is drawn twice: a
 * colored fill, then a black outline.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PetSkillUI extends View {
    //技能
    PetSkill petSkill;
    /**
     * Element labels, indexed by the skill's e value. colors holds the matching text color at the
     * same index, so both arrays need five entries and e must stay within 0..4.
     */
    String[] eNames = {"金", "木", "水", "火", "土"};
    int[] colors = {Color.YELLOW, Color.GREEN, Color.CYAN, Color.RED, 0xffb87333};
    //画笔
    Paint inPaint = new Paint();
    Paint outPaint = new Paint();

    /**
     * Tap areas of the buff labels, rebuilt on each draw in the same order as the skill's buff
     * array. A position in this list therefore doubles as the buff index.
     */
    ArrayList<RectF> buffRectS = new ArrayList<>();
    /**
     * Tap area of the special-effect details link. It stays an empty rect, which contains no
     * point, until a draw with a special effect sets its bounds.
     */
    RectF rectF = new RectF();
    MainActivity self;
    TextClick[] textClicks;

    public PetSkillUI(MainActivity self, PetSkill petSkill) {
        super(self.getBaseContext());
        this.petSkill = petSkill;
        this.self = self;

        inPaint.setTypeface(GameData.font);
        outPaint.setTypeface(GameData.font);

        outPaint.setStyle(Paint.Style.STROKE);
        outPaint.setColor(Color.BLACK);

        // One TextClick per buff, created only when the skill has buffs; otherwise textClicks
        // stays null.
        if (GameData.skills[petSkill.id.getValue()].buff != null) {
            textClicks = new TextClick[GameData.skills[petSkill.id.getValue()].buff.length];
            for (int i = 0; i < textClicks.length; i++)
                textClicks[i] = new TextClick();
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press is handled. Returning true for every event keeps this view
                // receiving the rest of the gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int index = 0;
                    // index follows the list position, which matches the buff array order used
                    // when onDraw added the rects.
                    for (RectF rectF : buffRectS) {
                        if (rectF.contains(event.getX(), event.getY())) {
                            new BuffInfoDialog(self, GameData.skills[petSkill.id.getValue()].buff[index]).show();
                        }
                        index++;
                    }
                    // This tests the field rect for the details link, not the loop variable of the
                    // same name above.
                    if (PetSkillUI.this.rectF.contains(event.getX(), event.getY())) {
                        new ToastDialog(self, 0.4f, 0.6f, 0.08f, "介绍", petSkill.getSpecialInfo(), null).show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes scale with the activity's width, so proportions hold on any screen. At width 1000
        // the name is 50 px and its outline stroke 2.25 px.
        inPaint.setTextSize(self.width * 0.05f);
        outPaint.setTextSize(self.width * 0.05f);
        outPaint.setStrokeWidth(outPaint.getTextSize() * 0.045f);
        float x = self.width * 0.02f, y = self.width * 0.01f;
        //技能名称
        inPaint.setColor(GameData.abilityColor[petSkill.quality.getValue() + 1]);
        String s = GameData.skills[petSkill.id.getValue()].name;
        // drawText takes a baseline, so adding 0.8 of the text size moves the glyph tops near y.
        canvas.drawText(s, x, y + inPaint.getTextSize() * 0.8f, inPaint);
        canvas.drawText(s, x, y + outPaint.getTextSize() * 0.8f, outPaint);
        //技能评分
        inPaint.setColor(Color.BLACK);
        inPaint.setTextSize(self.width * 0.036f);
        s = "技能评分：" + petSkill.getPoint();
        // Right-aligns the score: it starts at the view width, minus a 0.02 margin, minus the
        // measured text width.
        canvas.drawText(s, getWidth() - self.width * 0.02f - inPaint.measureText(s), y - self.width * 0.007f + inPaint.getTextSize() * 0.8f, inPaint);
        //技能属性
        y += self.width * 0.06f;
        outPaint.setTextSize(self.width * 0.036f);
        String eName;
        canvas.drawText("技能属性：", x, y + inPaint.getTextSize() * 0.8f, inPaint);
        // The value column starts five label-size glyphs to the right, the width of the
        // five-character label.
        x = x + outPaint.getTextSize() * 5;
        eName = eNames[GameData.skills[petSkill.id.getValue()].e.getValue()];
        inPaint.setColor(colors[GameData.skills[petSkill.id.getValue()].e.getValue()]);
        canvas.drawText(eName, x, y + inPaint.getTextSize() * 0.8f, inPaint);
        canvas.drawText(eName, x, y + inPaint.getTextSize() * 0.8f, outPaint);
        //技能目标
        x = self.width * 0.02f;
        y += inPaint.getTextSize() * 1.2f;
        inPaint.setColor(Color.BLACK);
        inPaint.setTextSize(self.width * 0.036f);
        outPaint.setTextSize(self.width * 0.036f);
        outPaint.setStrokeWidth(outPaint.getTextSize() * 0.045f);
        canvas.drawText("技能目标：", x, y + inPaint.getTextSize() * 0.8f, inPaint);
        x = x + outPaint.getTextSize() * 5;
        // Types 0, 1 and 2 pick the target label and color; any other value leaves the value
        // column empty.
        switch (GameData.skills[petSkill.id.getValue()].type.getValue()) {
            case 0: {
                inPaint.setColor(Color.RED);
                canvas.drawText("敌方", x, y + inPaint.getTextSize() * 0.8f, inPaint);
                canvas.drawText("敌方", x, y + outPaint.getTextSize() * 0.8f, outPaint);
                break;
            }
            case 1: {
                inPaint.setColor(Color.BLUE);
                canvas.drawText("自身", x, y + inPaint.getTextSize() * 0.8f, inPaint);
                canvas.drawText("自身", x, y + outPaint.getTextSize() * 0.8f, outPaint);
                break;
            }
            case 2: {
                inPaint.setColor(Color.GREEN);
                canvas.drawText("友方", x, y + inPaint.getTextSize() * 0.8f, inPaint);
                canvas.drawText("友方", x, y + outPaint.getTextSize() * 0.8f, outPaint);
                break;
            }
        }
        //技能范围
        x = self.width * 0.02f;
        // From here y is passed straight in as the baseline, without the 0.8 offset used above.
        y += inPaint.getTextSize() * 2.0f;
        inPaint.setColor(Color.BLACK);
        canvas.drawText("技能范围：", x, y, inPaint);
        x = x + outPaint.getTextSize() * 5;
        // Cover values 0 and 1 have their own labels; every other value falls to the third label.
        if (GameData.skills[petSkill.id.getValue()].cover.getValue() == 0) {
            inPaint.setColor(Color.GREEN);
            canvas.drawText("单体", x, y, inPaint);
            canvas.drawText("单体", x, y, outPaint);
        } else if (GameData.skills[petSkill.id.getValue()].cover.getValue() == 1) {
            inPaint.setColor(Color.BLUE);
            canvas.drawText("群体", x, y, inPaint);
            canvas.drawText("群体", x, y, outPaint);
        } else {
            inPaint.setColor(Color.CYAN);
            canvas.drawText("横列", x, y, inPaint);
            canvas.drawText("横列", x, y, outPaint);
        }
        //技能伤害
        int[] ints = petSkill.getMagicDamage();
        if (ints != null) {
            String physicLabel, magicLabel;
            // Types above 0 switch both labels to the recovery wording.
            if (GameData.skills[petSkill.id.getValue()].type.getValue() > 0) {
                physicLabel = "物攻回复：";
                magicLabel = "法攻回复";
            } else {
                physicLabel = "物攻伤害:";
                magicLabel = "法攻伤害:";
            }
            x = self.width * 0.02f;
            y += outPaint.getTextSize() * 1.2f;
            inPaint.setColor(Color.BLACK);
            canvas.drawText(physicLabel, x, y, inPaint);
            x = x + inPaint.getTextSize() * 5;
            ints = petSkill.getPhysicDamage();
            inPaint.setColor(0xffff6400);
            // Each pair prints as a percent plus a flat amount; for example {120, 50} becomes
            // 120%+50.
            canvas.drawText(ints[0] + "%+" + ints[1], x, y, inPaint);
            canvas.drawText(ints[0] + "%+" + ints[1], x, y, outPaint);

            x = self.width * 0.02f;
            y += inPaint.getTextSize() * 1.2f;
            inPaint.setColor(Color.BLACK);
            canvas.drawText(magicLabel, x, y, inPaint);
            x = x + inPaint.getTextSize() * 5;
            ints = petSkill.getMagicDamage();
            inPaint.setColor(Color.BLUE);
            canvas.drawText(ints[0] + "%+" + ints[1], x, y, inPaint);
            canvas.drawText(ints[0] + "%+" + ints[1], x, y, outPaint);
        } else {
            x = self.width * 0.02f;
            y += outPaint.getTextSize() * 1.2f;
            inPaint.setColor(Color.BLACK);
            canvas.drawText("最大生命回复：", x, y, inPaint);
            // This label is seven characters long, so the value column starts seven text sizes in.
            x = x + inPaint.getTextSize() * 7;
            inPaint.setColor(0xffff6400);
            canvas.drawText(petSkill.getAddHp() + "%", x, y, inPaint);
            canvas.drawText(petSkill.getAddHp() + "%", x, y, outPaint);
        }
        y += inPaint.getTextSize() * 1.2f;
        x = self.width * 0.02f;
        inPaint.setColor(Color.BLACK);
        canvas.drawText("技能冷却：", x, y, inPaint);
        x = x + inPaint.getTextSize() * 5;
        inPaint.setColor(Color.RED);
        canvas.drawText(+GameData.skills[petSkill.id.getValue()].cd.getValue() + "回合", x, y, inPaint);
        canvas.drawText(+GameData.skills[petSkill.id.getValue()].cd.getValue() + "回合", x, y, outPaint);

        x = self.width * 0.02f;
        y += inPaint.getTextSize() * 1.2f;
        inPaint.setColor(Color.BLACK);
        canvas.drawText("技能段数:", x, y, inPaint);
        x = x + inPaint.getTextSize() * 5;
        inPaint.setColor(Color.BLUE);
        canvas.drawText(+GameData.skills[petSkill.id.getValue()].number.getValue() + "段", x, y, inPaint);
        canvas.drawText(+GameData.skills[petSkill.id.getValue()].number.getValue() + "段", x, y, outPaint);
        //特殊效果
        x = self.width * 0.02f;
        y += inPaint.getTextSize() * 1.2f;
        inPaint.setColor(Color.BLACK);
        canvas.drawText("特殊效果:", x, y, inPaint);
        x = x + inPaint.getTextSize() * 5;
        if (GameData.skills[petSkill.id.getValue()].special == null) {
            canvas.drawText("无", x, y, inPaint);
        } else {
            inPaint.setColor(0xffff6400);
            canvas.drawText(petSkill.getSpecialName(), x, y, inPaint);
            canvas.drawText(petSkill.getSpecialName(), x, y, outPaint);
            x = x + inPaint.getTextSize() * 5;
            inPaint.setColor(Color.BLACK);
            canvas.drawText("[查看详情]", x, y, inPaint);
            // The link's tap rect spans the measured text, from 0.8 of the text size above the
            // baseline to 0.2 below it.
            rectF.left = x;
            rectF.top = y - inPaint.getTextSize() * 0.8f;
            rectF.right = x + inPaint.measureText("[查看详情]");
            rectF.bottom = rectF.top + inPaint.getTextSize();
        }
        // Cleared on every draw before refilling, so taps never match rects left from an earlier
        // pass.
        buffRectS.clear();
        if (GameData.skills[petSkill.id.getValue()].buff != null) {
            Function.drawTagBar(self, canvas, outPaint, 0.2f, 0.05f, 0.02f, 0.42f, "buff效果");
            x = self.width * 0.02f;
            // The buff row sits at a fixed height below the tag bar rather than following the
            // running y.
            y = self.width * 0.48f + outPaint.getTextSize() * 0.8f;
            // outPaint is reset to a black 0.036 stroke after drawTagBar has been given it.
            outPaint.setColor(Color.BLACK);
            outPaint.setStyle(Paint.Style.STROKE);
            outPaint.setTextSize(self.width * 0.036f);
            outPaint.setStrokeWidth(outPaint.getTextSize() * 0.045f);
            for (Buff buff : GameData.skills[petSkill.id.getValue()].buff) {
                // Buff type 0 draws blue; any other type draws red.
                inPaint.setColor(buff.type.getValue() == 0 ? Color.BLUE : Color.RED);
                String buffLabel = buff.name + "Lv" + buff.level.getValue();
                canvas.drawText(buffLabel, x, y, inPaint);
                canvas.drawText(buffLabel, x, y, outPaint);
                RectF rectF = new RectF();
                rectF.left = x;
                rectF.top = y - inPaint.getTextSize() * 0.8f;
                rectF.right = x + inPaint.measureText(buffLabel);
                rectF.bottom = rectF.top + inPaint.getTextSize();
                // The next label starts after this one's width plus a gap of one text size.
                x = x + inPaint.measureText(buffLabel) + inPaint.getTextSize();
                buffRectS.add(rectF);
            }
        }
    }
}
