/*
 * Draws one item's strengthen preview. Every value is recomputed from the item's fields on each
 * onDraw and nothing is cached, so the owner only needs to invalidate after changing the item.
 * Four blocks stack down the view at fixed width fractions: the header, the main attributes, the
 * next-step effects and the cost, each under a drawTagBar heading. Touch is not handled here.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Strengthen panel (强化信息) for one item: its name with +strong, its main attributes now and
 * after the next strengthen, what else that strengthen brings, and what it costs. Everything is
 * read from the item at each draw, so an invalidate after an upgrade shows the new state. All
 * sizes are fractions of self.width, as in MagicEquipmentUI.
 */
public class EquipmentStrongUI extends View {
    MainActivity self;
    SaveItem item;
    Paint paint = new Paint();
    Paint textPaint = new Paint();
    ItemDraw itemDraw = new ItemDraw();

    EquipmentStrongUI(MainActivity self, SaveItem item) {
        super(self.getBaseContext());
        this.self = self;
        this.item = item;
        textPaint.setTypeface(GameData.font);
        // The cost item's square is 0.14 screen widths a side. It sits under the 强化消耗 bar at 0.57
        // and above the money line at 0.81.
        itemDraw.rectF = new RectF(self.width * 0.02f, self.width * 0.63f, self.width * 0.16f, self.width * 0.77f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = self.width * 0.02f;
        textPaint.setTextSize(self.width * 0.05f);
        // Putting the first baseline one text size down keeps the tops of the name inside the
        // view.
        float y = textPaint.getTextSize();
        // The name in its quality colour, outlined in black.
        Function.drawOutlineText(canvas, textPaint, item.getText(), x, y, item.getTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(self.width * 0.028f);
        // The previews below are shown only while strong is under 10, the cap printed as /10.
        int strong = item.strong.getValue();
        canvas.drawText("强化等级：+" + strong + "/10    强化系数：" + String.format("%.2f", item.getStrong()), x, self.width * 0.1f, textPaint);

        // Main attributes scale with the strengthen factor ft/10000. The next strengthen adds 400
        // to 1200 to ft, so each row shows its value now and the range it goes to.
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.13f, "主属性");
        y = self.width * 0.19f + textPaint.getTextSize();
        int ft = item.ft.getValue();
        for (EncodeInt[] attribute : item.getMainAttribute()) {
            // The current value is the base in attribute[2] times getStrong, truncated to int.
            String text = GameData.getAttributeText(attribute[0].getValue(), (int) (attribute[2].getValue() * item.getStrong()));
            // Worked range: base 500 with ft 12000 shows 500*12400*0.0001 = 620 to
            // 500*13200*0.0001 = 660.
            if (strong < 10)
                text += " → " + (int) (attribute[2].getValue() * (ft + 400) * 0.0001f) + "~" + (int) (attribute[2].getValue() * (ft + 1200) * 0.0001f);
            canvas.drawText(text, x, y, textPaint);
            y += textPaint.getTextSize() * 1.2f;
        }

        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.38f, "强化效果");
        y = self.width * 0.44f + textPaint.getTextSize();
        if (strong < 10) {
            canvas.drawText("强化等级+" + strong + " → +" + (strong + 1) + "，强化系数+0.04~0.12", x, y, textPaint);
            y += textPaint.getTextSize() * 1.2f;
            // The same two cases the strengthen itself tests, on the level before it rises.
            if (item.addLv == strong)
                canvas.drawText("品质提升，获得词条" + GameData.getAttributeText(item.att[0].getValue(),
                        (int) (GameData.attributeValues[item.att[0].getValue()] * item.getStrong() * item.att[1].getValue() * 0.01f)), x, y, textPaint);
            else if (item.addLv == -1 && item.getQuality() == 3)
                canvas.drawText("1%概率品质提升，获得随机词条", x, y, textPaint);
        } else
            canvas.drawText("强化已达上限", x, y, textPaint);

        // Three of costStrongList[level] and strongMoney[level] money, drawn as MagicEquipmentUI
        // draws its cost.
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, 0.57f, "强化消耗");
        // A new SaveItem is built on each draw, so the cost follows getLevel without any update
        // call.
        itemDraw.item = new SaveItem(Function.costStrongList[item.getLevel()], 3);
        itemDraw.drawItem(canvas, paint);
        // Colour and style are set again before plain text, because the outlined text above is
        // drawn with this same paint.
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawText("金钱消耗：", x, self.width * 0.81f, textPaint);
        // The money is drawn on the label's baseline, 0.16 widths in, using the same getLevel
        // index as the cost item.
        Function.DrawMoneyText(canvas, paint, textPaint, self.width * 0.028f, self.width * 0.16f, self.width * 0.81f, Function.strongMoney[item.getLevel()]);
    }
}
