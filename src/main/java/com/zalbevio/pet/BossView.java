/*
 * Draws one boss card and starts its battles. The constructor builds the drop cells for each
 * battle once. onDraw lays out the card on every draw and sets the 挑战 rects that the touch
 * listener hit-tests. Lifting a finger inside 挑战 makes a BattleFiled for that battle, tags it with
 * the boss, closes the hall dialog and shows the battle screen.
 */
package com.zalbevio.pet;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * One boss of 传承殿: its name, difficulty and energy cost, then for each of its battles the
 * enemies, the drops with their chances and a 挑战 button. 挑战 closes the hall and starts that
 * battle as a boss fight.
 */
public class BossView extends View {
    MainActivity self;
    Boss boss;
    Dialog dialog;
    Paint paint = new Paint(), textPaint = new Paint();
    // Per battle of boss.battleId: its 挑战 button and its drop cells.
    RectF[] fightRects;
    ArrayList<ArrayList<ItemDraw>> drops = new ArrayList<>();
    int touch = -1;

    BossView(MainActivity self, Boss boss, Dialog dialog) {
        super(self.getBaseContext());
        this.self = self;
        this.boss = boss;
        this.dialog = dialog;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        // There is one rect and one cell list per entry of boss.battleId, in the same order.
        fightRects = new RectF[boss.battleId.length];
        for (int k = 0; k < fightRects.length; k++) {
            fightRects[k] = new RectF();
            // The same items BattleFiled rolls from battle.drop.
            ArrayList<ItemDraw> cells = new ArrayList<>();
            for (Battle.Drop drop : GameData.battles[boss.battleId[k].getValue()].drop) {
                ItemDraw cell = new ItemDraw();
                // A drop with no quality uses the two-argument SaveItem.
                cell.item = drop.quality == null ? new SaveItem(drop.id.getValue(), drop.number.getValue())
                        : new SaveItem(drop.id.getValue(), drop.quality.getValue(), drop.number.getValue());
                cells.add(cell);
            }
            drops.add(cells);
        }
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (int k = 0; k < fightRects.length; k++)
                        if (fightRects[k].contains(event.getX(), event.getY())) touch = k;
                    break;
                // Acts only if the finger is lifted inside the pressed button.
                case MotionEvent.ACTION_UP:
                    if (touch != -1 && fightRects[touch].contains(event.getX(), event.getY())) {
                        BattleFiled battleFiled = new BattleFiled(self, boss.battleId[touch].getValue());
                        // boss is set before the battle is shown, so BattleFiled knows it is a
                        // boss fight.
                        battleFiled.boss = boss;
                        // The hall dialog is closed first, so the battle screen replaces it.
                        dialog.dismiss();
                        battleFiled.battleUI.show();
                    }
                    touch = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    touch = -1;
                    break;
            }
            invalidate();
            return true;
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = self.width;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w * 0.004f);
        paint.setColor(Color.BLACK);
        // The outer border runs the full height of the view and 0.78 screen widths across.
        canvas.drawRoundRect(w * 0.01f, w * 0.002f, w * 0.79f, getHeight() - w * 0.002f, w * 0.02f, w * 0.02f, paint);
        Function.drawTagBar(self, canvas, paint, 0.72f, 0.07f, 0.04f, 0.02f, boss.name);
        textPaint.setTextSize(w * 0.035f);
        Function.drawOutlineText(canvas, textPaint, "难度：" + boss.hard.getValue(), w * 0.04f, w * 0.15f, Color.BLACK);
        Function.drawOutlineText(canvas, textPaint, "消耗活力：" + boss.cost.getValue(), w * 0.4f, w * 0.15f, Color.BLUE);
        float y = w * 0.2f;
        for (int k = 0; k < fightRects.length; k++) {
            Battle battle = GameData.battles[boss.battleId[k].getValue()];
            // The enemies on one line, the 挑战 button beside them, then the drops.
            StringBuilder enemies = new StringBuilder();
            for (Battle.BattleData data : battle.data) {
                Enemy enemy = GameData.enemies[data.id.getValue()];
                if (enemies.length() > 0) enemies.append("、");
                // Enemies are joined with 、. The level is stored from zero and shown plus one.
                enemies.append(enemy.name).append("Lv").append(enemy.level.getValue() + 1).append("×").append(data.number.getValue());
            }
            textPaint.setTextSize(w * 0.032f);
            Function.drawOutlineText(canvas, textPaint, enemies.toString(), w * 0.04f, y + w * 0.045f, Color.BLACK);
            Function.drawTagBar(self, canvas, paint, 0.16f, 0.06f, 0.6f, y / w, "挑战", touch == k);
            // The hit rect matches the tag bar drawn above: 0.16 wide at 0.6 and 0.06 tall.
            fightRects[k].set(w * 0.6f, y, w * 0.76f, y + w * 0.06f);
            y += w * 0.08f;
            // Seven 0.09 cells a row, each with its chance below it.
            ArrayList<ItemDraw> cells = drops.get(k);
            for (int i = 0; i < cells.size(); i++) {
                ItemDraw cell = cells.get(i);
                // i % 7 picks the column, 0.104 apart, and i / 7 picks the row, 0.135 apart to
                // leave room for the chance text. Drop 8 (i = 8) sits in column 1, row 1, at x
                // 0.144.
                float x = w * (0.04f + i % 7 * 0.104f), top = y + w * (i / 7 * 0.135f);
                cell.rectF.set(x, top, x + w * 0.09f, top + w * 0.09f);
                cell.drawItem(canvas, paint);
                // The chance is per 10000, so dividing by 100 gives a percent. 2500 shows as
                // 25.0%. Cell i came from drop[i], so the two always line up.
                String chance = battle.drop[i].probability.getValue() / 100f + "%";
                textPaint.setTextSize(w * 0.024f);
                Function.drawOutlineText(canvas, textPaint, chance, cell.rectF.centerX() - textPaint.measureText(chance) / 2, cell.rectF.bottom + w * 0.03f, Color.BLACK);
            }
            // Rows are rounded up. Eight drops take 2 rows, so 0.27 + 0.02 screen widths.
            y += w * ((cells.size() + 6) / 7 * 0.135f + 0.02f);
        }
    }
}
