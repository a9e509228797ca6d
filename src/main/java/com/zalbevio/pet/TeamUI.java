/*
 * Draws the team summary in a fixed layout from three save queries for fightId: getTeamPoint,
 * getAddE and getTeamE. Element rows follow the order of Function.eTexts and
 * BattleSpriteUI.colors, and tierTexts' rows use that same order.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 五行阵法 of team fightId: its score, its element bonus, and each element's team total with the
 * tier it reaches. Everything is read at draw time, so callers only set fightId and invalidate.
 */
public class TeamUI extends View {
    MainActivity self;
    int fightId;
    Paint paint = new Paint();
    /**
     * What SavePet.getAttribute gives each member at team totals of 80, 160 and 240 (total / 80
     * of 1, 2 and 3); any other quotient gives nothing.
     */
    static final String[][] tierTexts = {
            {"会心+10%、会心伤害+8%", "会心+12%、会心伤害+20%", "会心+15%、会心伤害+24%"},
            {"命中+8%、闪避+8%", "速度+10%、命中+10%、闪避+10%", "速度+12%、命中+12%、闪避+12%"},
            {"气血+12%、会心免伤+8%", "气血+15%、会心免伤+20%", "气血+20%、会心免伤+24%"},
            {"最终伤害+5%", "最终伤害+12%", "最终伤害+15%、物攻法攻+6%"},
            {"物防法防+10%、伤害抵消+5%", "物防法防+12%、伤害抵消+12%", "物防法防+15%、伤害抵消+15%"}};

    TeamUI(MainActivity self, int fightId) {
        super(self.getBaseContext());
        this.self = self;
        this.fightId = fightId;
        paint.setTypeface(GameData.font);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = self.width * 0.02f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(self.width * 0.034f);
        canvas.drawText("队伍" + (fightId + 1) + "  阵容评分：" + GameData.playerSave.getTeamPoint(fightId), x, self.width * 0.045f, paint);
        // getAddE is 1 plus the members' bonus, e.g. 1.12 shows as +12%.
        int addE = Math.round((GameData.playerSave.getAddE(fightId) - 1) * 100);
        canvas.drawText("五行加成：+" + addE + "%", x, self.width * 0.095f, paint);
        // One total per element; the loop runs over es.length, so tierTexts needs a row for each.
        int[] es = GameData.playerSave.getTeamE(fightId);
        for (int i = 0; i < es.length; i++) {
            // Element rows start at 0.155 screen widths and are 0.055 apart.
            float y = self.width * (0.155f + i * 0.055f);
            paint.setTextSize(self.width * 0.036f);
            Function.drawOutlineText(canvas, paint, Function.eTexts[i], x, y, BattleSpriteUI.colors[i]);
            // E.g. 170 gives tier 2, 79 gives 0 and 320 gives 4, and the last two show 未激活.
            int tier = es[i] / 80;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(self.width * 0.03f);
            canvas.drawText(String.valueOf(es[i]), x + self.width * 0.05f, y, paint);
            if (tier >= 1 && tier <= 3) {
                canvas.drawText("Lv" + tier, x + self.width * 0.13f, y, paint);
                // Tiers start at 1, so tier 1 reads column 0.
                canvas.drawText(tierTexts[i][tier - 1], x + self.width * 0.2f, y, paint);
            } else {
                paint.setColor(0xff808080);
                canvas.drawText("未激活", x + self.width * 0.13f, y, paint);
            }
        }
    }
}
