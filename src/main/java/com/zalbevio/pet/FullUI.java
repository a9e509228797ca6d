/*
 * Shows a pet's awakening details and awakens it when the bottom button is tapped. The blocks
 * stack downward, each tag bar placed at the y where the block above ended; for the
 * variable-length talent text that y comes from drawWrap. The touch listener tracks one press on
 * fullRect. A release inside it sets the pet's flags once, adds the skill when the species has
 * one, and saves.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 灵宠觉醒: what awakening gives (the awakened talent text, the full skill and the species'
 * attribute rows) and the button that awakens the pet. Awakening sets isFull and maxFull, adds
 * the full skill at quality 4, as a pet created fully grown has it, and saves.
 */
public class FullUI extends View {
    MainActivity self;
    SavePet pet;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    RectF fullRect = new RectF();
    /**
     * True while the current press began on the button; the button is drawn pressed from it.
     */
    boolean fullTouch;

    FullUI(MainActivity self, SavePet pet) {
        super(self.getBaseContext());
        this.self = self;
        this.pet = pet;
        textPaint.setTypeface(GameData.font);
        // Matches the tag bar drawn at the bottom of onDraw.
        fullRect.set(self.width * 0.25f, self.width * 0.96f, self.width * 0.55f, self.width * 1.03f);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fullTouch = fullRect.contains(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    if (fullTouch && fullRect.contains(event.getX(), event.getY())) {
                        // maxFull makes awakening one-time, so the full skill is never added
                        // twice.
                        if (pet.maxFull) {
                            Toast.makeText(self, "该灵宠已觉醒", Toast.LENGTH_SHORT).show();
                        } else {
                            pet.isFull = true;
                            pet.maxFull = true;
                            // -1 means the species has no full skill; the pet is still marked
                            // awakened.
                            if (pet.getFullSkill() != -1) {
                                pet.skills.add(new PetSkill(pet.getFullSkill(), 4, pet));
                            }
                            self.save();
                            Toast.makeText(self, "觉醒成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                    fullTouch = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    fullTouch = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    /**
     * Draws text in lines no wider than len and returns the y below the last line.
     */
    private float drawWrap(Canvas canvas, String text, float x, float y, float len) {
        // mark is the start of the current line. Once the text from mark through i reaches len,
        // the part before i is drawn and i starts the next line. With each character a tenth of
        // len wide, a 25-character text draws lines of 9, 9 and 7.
        int mark = 0;
        for (int i = 0; i < text.length(); i++) {
            if (textPaint.measureText(text.substring(mark, i + 1)) >= len) {
                canvas.drawText(text.substring(mark, i), x, y, textPaint);
                y += textPaint.getTextSize() * 1.2f;
                mark = i;
            }
        }
        canvas.drawText(text.substring(mark), x, y, textPaint);
        // The return is one line below the last baseline, where the caller places its next tag
        // bar.
        return y + textPaint.getTextSize() * 1.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = self.width * 0.02f;
        textPaint.setTextSize(self.width * 0.045f);
        Function.drawOutlineText(canvas, textPaint, pet.getName(), x, self.width * 0.06f, pet.getAbilityColor());
        String state = pet.maxFull ? "已觉醒" : "未觉醒";
        // The state is right-aligned against the view's own width rather than self.width.
        Function.drawOutlineText(canvas, textPaint, state, getWidth() - x - textPaint.measureText(state), self.width * 0.06f, pet.maxFull ? Color.RED : 0xffc6c6c6);
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.09f, "觉醒天赋");
        textPaint.setTextSize(self.width * 0.032f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        String info = pet.getFullInfo();
        float y = drawWrap(canvas, info == null ? "无" : info, x, self.width * 0.18f, self.width * 0.76f);
        // drawTagBar takes positions in screen widths, so the y in pixels is divided by
        // self.width.
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, y / self.width, "觉醒技能");
        y += self.width * 0.1f;
        if (pet.getFullSkill() == -1) {
            canvas.drawText("无", x, y, textPaint);
        } else {
            // This skill is built only to show its name and score, with the same id and quality
            // awakening adds; it is not stored.
            PetSkill skill = new PetSkill(pet.getFullSkill(), 4, pet);
            Function.drawOutlineText(canvas, textPaint, skill.getName(), x, y, GameData.abilityColor[5]);
            textPaint.setStyle(Paint.Style.FILL);
            canvas.drawText("技能评分：" + skill.getPoint(), x + self.width * 0.3f, y, textPaint);
        }
        y += textPaint.getTextSize() * 1.2f;
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, y / self.width, "觉醒属性");
        y += self.width * 0.1f;
        // The rows come from the species in GameData.pets, not from the pet, so the list is the
        // same for every pet of that species.
        EncodeInt[][] attribute = GameData.pets[pet.id.getValue()].attribute;
        if (attribute == null) {
            canvas.drawText("无", x, y, textPaint);
        } else {
            for (int i = 0; i < attribute.length; i++) {
                // Two columns: i % 2 picks the column, 0.38 widths apart, and i / 2 picks the row,
                // so entry 3 lands in the right column of the second row.
                canvas.drawText(GameData.getAttributeText(attribute[i][0].getValue(), attribute[i][2].getValue()), x + (i % 2) * self.width * 0.38f, y + (i / 2) * textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
        // The label follows maxFull and the pressed look follows fullTouch.
        Function.drawTagBar(self, canvas, paint, 0.3f, 0.07f, 0.25f, 0.96f, pet.maxFull ? "已觉醒" : "觉醒", fullTouch);
    }
}
