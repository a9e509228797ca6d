/*
 * Draws a pet's name and level in its ability colour, then five labelled groups of attribute
 * values, three per row. A single y cursor runs down the view: each header takes 0.06 screen
 * widths, each row of values 0.05, and each group ends with a 0.015 gap. Values 21 to 30 get
 * element colours from BattleSpriteUI.colors, and the rest are drawn in black.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 详细属性: the 32 values of pet.getAttribute(petIndex), three to a row under five headers. A
 * petIndex of -1 leaves out every team bonus.
 */
public class AttributeUI extends View {
    MainActivity self;
    SavePet pet;
    int petIndex;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    static final String[] names = {"体质", "力量", "精神", "身法", "肉身", "气血", "物攻", "法攻", "速度", "物防", "法防",
            "会心", "抗会心", "命中", "闪避", "物穿", "法穿", "会心伤害", "会心免伤", "最终伤害", "伤害抵消",
            "金攻击", "木攻击", "水攻击", "火攻击", "土攻击", "金抗性", "木抗性", "水抗性", "火抗性", "土抗性", "韧性"};
    static final String[] titles = {"基础属性", "战斗属性", "特殊属性", "五行攻击", "五行抗性"};
    /**
     * The groups hold each index of names exactly once, from 0 to 31. 31 (韧性) sits in the third
     * group, after 17 to 20.
     */
    static final int[][] groups = {{0, 1, 2, 3, 4}, {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
            {17, 18, 19, 20, 31}, {21, 22, 23, 24, 25}, {26, 27, 28, 29, 30}};

    AttributeUI(MainActivity self, SavePet pet, int petIndex) {
        super(self.getBaseContext());
        this.self = self;
        this.pet = pet;
        this.petIndex = petIndex;
        textPaint.setTypeface(GameData.font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] data = pet.getAttribute(petIndex);
        textPaint.setTextSize(self.width * 0.045f);
        // The level is stored from zero, so a stored 0 shows as Lv1.
        Function.drawOutlineText(canvas, textPaint, pet.getName() + "  Lv" + (pet.level.getValue() + 1), self.width * 0.02f, self.width * 0.055f, pet.getAbilityColor());
        float y = self.width * 0.075f;
        for (int g = 0; g < groups.length; g++) {
            Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, y / self.width, titles[g]);
            y += self.width * 0.06f;
            textPaint.setTextSize(self.width * 0.032f);
            for (int k = 0; k < groups[g].length; k++) {
                int i = groups[g][k];
                // k % 3 picks the column, 0.26 screen widths apart, and k / 3 picks the row. The
                // ninth value (k = 8) lands in column 2 of row 2.
                float x = self.width * (0.02f + (k % 3) * 0.26f);
                float ty = y + (k / 3) * self.width * 0.05f + textPaint.getTextSize();
                // 17 to 20 hold hundredths of a percent, so 2400 shows as 24.0%.
                String value = i >= 17 && i <= 20 ? data[i] * 0.01f + "%" : String.valueOf(data[i]);
                // (i - 21) % 5 gives attack 21 to 25 and resistance 26 to 30 the same five
                // colours. For example 27 maps to 1, the same colour as 22.
                Function.drawOutlineText(canvas, textPaint, names[i] + "：", x, ty, i >= 21 && i <= 30 ? BattleSpriteUI.colors[(i - 21) % 5] : Color.BLACK);
                // The value is drawn filled and unoutlined, starting where the measured width of
                // the label ends.
                textPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(value, x + textPaint.measureText(names[i] + "："), ty, textPaint);
            }
            // (length + 2) / 3 rounds the row count up. Twelve values give 4 rows and five values
            // give 2.
            y += ((groups[g].length + 2) / 3) * self.width * 0.05f + self.width * 0.015f;
        }
    }
}
