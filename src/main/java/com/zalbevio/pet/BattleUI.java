/*
 * Draws the battle and gathers manual choices while BattleFiled and its FightThread run the fight.
 * show() builds the screen, then starts the battle and a 25 ms tick loop on the UI thread. tick
 * passes one SkillShow at a time to the fight thread through fightThread.skillShow, and only while
 * that slot is null. A tap flows through pickSkill and pickSprite into choose, which closes the
 * skill bar and passes the action to battleFiled.skillShow. onDraw sets every sprite's rect and
 * every skill rect each frame, and the touch listener hit-tests those rects.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The battlefield: the enemies above, the player's side below, each sprite with its name, level,
 * HP, shield and action gauge. It hands every action on to the fight thread. On a manual turn it
 * shows the acting sprite's skills; tapping a ready skill, then a target where the skill needs one,
 * makes the choice. Tapping a sprite at any other time shows its details.
 */
public class BattleUI extends View {
    MainActivity self;
    BattleFiled battleFiled;
    // Written by the BattleFiled and fight threads, so each is read into a local before use.
    volatile SkillShow skillShow;
    volatile BattleSprite currentSprite;
    volatile boolean skillOpen;
    volatile boolean isSelect;
    // Ticks of 25 ms left for the player's choice; the 1100 BattleFiled sets is about 27 seconds.
    int skillShowTime;
    // The skill the player picked, waiting for its target while isSelect is set.
    BattleSprite.Skill selectSkill;
    /**
     * There is one rect per skill slot. onDraw empties any rect with no skill or with the bar
     * closed, and an empty RectF contains no point, so a stale cell is never hit.
     */
    RectF[] skillRects = {new RectF(), new RectF(), new RectF(), new RectF(), new RectF(), new RectF()};
    /**
     * This is the pressed skill cell, or -1 when none is pressed.
     */
    int touchSkill = -1;
    Paint paint = new Paint(), textPaint = new Paint(), damagePaint = new Paint();
    RectF bar = new RectF();
    // Slots 0 and 1 are the front row, 2 to 4 the back row (left edges, in screen widths). The
    // enemies' back row is at the top and the player's at the bottom, so the front rows face.
    static final float[] X = {0.17f, 0.53f, 0.02f, 0.35f, 0.68f};

    BattleUI(MainActivity self, BattleFiled battleFiled) {
        super(self.getBaseContext());
        this.self = self;
        this.battleFiled = battleFiled;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        damagePaint.setTypeface(GameData.font);
        damagePaint.setStrokeWidth(self.width * 0.045f * 0.045f);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On ACTION_DOWN the listener only records what is under the finger. Nothing
                    // acts until the finger is lifted.
                    for (int i = 0; i < skillRects.length; i++)
                        if (skillRects[i].contains(event.getX(), event.getY())) touchSkill = i;
                    for (BattleSprite sprite : battleFiled.sprites)
                        if (sprite.rect.contains(event.getX(), event.getY())) sprite.isTouch = true;
                    break;
                // Acts only if the finger is lifted inside what it pressed.
                case MotionEvent.ACTION_UP:
                    if (touchSkill != -1 && skillRects[touchSkill].contains(event.getX(), event.getY()))
                        pickSkill(touchSkill);
                    touchSkill = -1;
                    for (BattleSprite sprite : battleFiled.sprites) {
                        if (sprite.isTouch && sprite.rect.contains(event.getX(), event.getY()))
                            pickSprite(sprite);
                        sprite.isTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    touchSkill = -1;
                    for (BattleSprite sprite : battleFiled.sprites) sprite.isTouch = false;
                    break;
            }
            // The view redraws after every event, so the pressed look appears and clears at once.
            invalidate();
            return true;
        });
    }

    /**
     * Holds one action: the caster, the skill and its target. A null target means the skill hits
     * no single sprite.
     */
    static class SkillShow {
        BattleSprite sprite;
        BattleSprite.Skill skill;
        BattleSprite target;

        SkillShow(BattleSprite sprite, BattleSprite.Skill skill, BattleSprite target) {
            this.sprite = sprite;
            this.skill = skill;
            this.target = target;
        }
    }

    /**
     * Shows the battle on a full-width screen and starts it: this field, the controls for auto,
     * double speed and giving up, and the log in a ScrollView. The screen closes on the result's
     * 确定, through battleFiled.runnable.
     */
    void show() {
        ShowMenu menu = new ShowMenu(self);
        menu.show();
        // Dividing height by width makes the dialog fill the whole screen.
        menu.setDialogSizewithWidth(1, self.height / (double) self.width);
        // Only the result's 确定 closes it; 认输 ends the battle first.
        menu.dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(this);
        // The field is 1.16 screen widths tall. Enemies sit from 0.08, the player's side from 0.62
        // to 1.0, and the skill bar from 1.04 to 1.14.
        self.setLW(this, 1, 1.16f, 0, 0);
        LinearLayout buttons = new LinearLayout(self.getBaseContext());
        layout.addView(buttons);
        self.setLW(buttons, 1, 0.06f, 0, 0.01f);
        // The labels read the saved settings, so auto and double speed carry over between battles.
        String[] labels = {GameData.playerSave.isAuto ? "自动：开" : "自动：关",
                GameData.playerSave.addSpeed ? "加速：开" : "加速：关", "认输"};
        for (int i = 0; i < labels.length; i++) {
            TextView button = Function.getDialogBar(self, labels[i]);
            buttons.addView(button);
            // Three 0.24 buttons with 0.07 gaps fill the width.
            self.setLW(button, 0.24f, 0.06f, 0.07f, 0);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.035f);
            button.setOnTouchListener(new ButtonOnTouch());
            // i is copied into n because the lambda can only capture an effectively final
            // variable.
            int n = i;
            button.setOnClickListener(v -> {
                if (n == 0) {
                    GameData.playerSave.isAuto = !GameData.playerSave.isAuto;
                    button.setText(GameData.playerSave.isAuto ? "自动：开" : "自动：关");
                } else if (n == 1) {
                    GameData.playerSave.addSpeed = !GameData.playerSave.addSpeed;
                    button.setText(GameData.playerSave.addSpeed ? "加速：开" : "加速：关");
                } else battleFiled.isLose = true;
            });
        }
        TextView logBar = Function.getDialogBar(self, "战斗记录");
        layout.addView(logBar);
        self.setLW(logBar, 0.24f, 0.05f, 0.02f, 0.01f);
        logBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.03f);
        ScrollView scrollView = new ScrollView(self.getBaseContext());
        layout.addView(scrollView);
        // The log takes the height left below the field and the two bars.
        self.setLW(scrollView, 1, self.height / (float) self.width - 1.31f, 0, 0.01f);
        scrollView.addView(battleFiled.battleLog);
        menu.dialog.setContentView(layout);
        // runnable is set before start(), so the battle has it ready whenever it ends.
        battleFiled.runnable = menu.dialog::dismiss;
        battleFiled.start();
        tick();
    }

    /**
     * Runs every 25 ms on the UI thread until the battle ends. On a manual turn the clock runs
     * down, and at zero, or once auto is on, the automatic choice is taken. When the fight thread
     * is free it gets the next action: the chosen one, else, while the round's hits are still
     * landing (so that it ends with them), a joint attack that talent 22 gave an ally.
     */
    void tick() {
        BattleSprite current = currentSprite;
        // With auto on, the clock is left alone and the automatic choice is taken at once.
        // Otherwise each tick counts down one. Starting from 1100, the choice is forced about 27.5
        // seconds later.
        if (skillOpen && current != null && (GameData.playerSave.isAuto || --skillShowTime <= 0))
            choose(battleFiled.getAttackSkill(current));
        FightThread fightThread = battleFiled.fightThread;
        // Only one action is handed over while the fight thread still holds one.
        if (fightThread.skillShow == null) {
            SkillShow show = skillShow;
            if (show != null) {
                // The shared field is cleared before the handoff, so the same action is never
                // passed twice.
                skillShow = null;
                fightThread.skillShow = show;
            } else if (!fightThread.attackResults.isEmpty()) {
                // Pending joint attacks go over one per tick, and only while attackResults still
                // has entries.
                for (BattleSprite sprite : battleFiled.sprites) {
                    if (sprite.skillShow != null) {
                        fightThread.skillShow = sprite.skillShow;
                        sprite.skillShow = null;
                        break;
                    }
                }
            }
        }
        // The loop stops rescheduling once isFinish is set.
        if (!battleFiled.isFinish) postDelayed(this::tick, 25);
    }

    void choose(SkillShow show) {
        // The selection state is reset first, so the bar hides and the next turn starts with no
        // picked skill.
        skillOpen = false;
        isSelect = false;
        selectSkill = null;
        battleFiled.skillShow(show);
    }

    /**
     * A skill that hits one sprite other than the caster waits for its target; any other is used
     * at once, on the caster (type 1) or on no single target (cover not 0).
     */
    void pickSkill(int i) {
        BattleSprite current = currentSprite;
        if (!skillOpen || current == null) return;
        BattleSprite.Skill skill = current.skills[i];
        // An empty slot or a skill still on cooldown ignores the tap.
        if (skill == null || skill.CD.getValue() != 0) return;
        if (skill.cover == 0 && skill.type != 1) {
            selectSkill = skill;
            isSelect = true;
        } else choose(new SkillShow(current, skill, skill.cover == 0 ? current : null));
    }

    void pickSprite(BattleSprite sprite) {
        BattleSprite current = currentSprite;
        BattleSprite.Skill skill = selectSkill;
        // While a target is awaited, a tap never opens details. A dead sprite, or one of the wrong
        // team for getSelectTeam, is just ignored.
        if (isSelect) {
            if (skillOpen && current != null && skill != null && sprite.getHp() > 0 && sprite.team.getValue() == skill.getSelectTeam())
                choose(new SkillShow(current, skill, sprite));
            return;
        }
        // Outside target selection, a tap opens a 0.8 x 0.7 dialog with BattleSpriteUI for that
        // sprite.
        ShowMenu menu = new ShowMenu(self);
        menu.show();
        menu.setDialogSizewithWidth(0.8, 0.7);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = Function.getDialogBar(self, "精灵详情");
        layout.addView(title);
        self.setLW(title, 0.8f, 0.08f, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.05f);
        BattleSpriteUI ui = new BattleSpriteUI(self, sprite);
        layout.addView(ui);
        self.setLW(ui, 0.8f, 0.62f, 0, 0);
        menu.dialog.setContentView(layout);
    }

    void drawSprite(Canvas canvas, BattleSprite sprite, boolean isCurrent) {
        float w = self.width;
        RectF r = sprite.rect;
        // Dead sprites are greyed; a pressed one is drawn at half alpha.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(sprite.getHp() > 0 ? Color.WHITE : 0xffc6c6c6);
        canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
        paint.setStyle(Paint.Style.STROKE);
        // Red while attacked, green while healed, orange while acting.
        paint.setStrokeWidth(w * (sprite.isAttack || sprite.isGreed || isCurrent ? 0.008f : 0.004f));
        paint.setColor(sprite.isAttack ? Color.RED : sprite.isGreed ? Color.GREEN : isCurrent ? 0xffff6400 : Color.BLACK);
        // setColor also sets alpha, so the half alpha for a pressed sprite has to come after it.
        if (sprite.isTouch) paint.setAlpha(0x80);
        canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
        textPaint.setTextSize(w * 0.035f);
        Function.drawOutlineText(canvas, textPaint, sprite.name, r.left + w * 0.015f, r.top + w * 0.045f, GameData.abilityColor[sprite.quality.getValue()]);
        String level = "Lv" + (sprite.level.getValue() + 1);
        textPaint.setTextSize(w * 0.03f);
        Function.drawOutlineText(canvas, textPaint, level, r.right - w * 0.015f - textPaint.measureText(level), r.top + w * 0.045f, Color.BLACK);
        // HP with its value, then all shields together and the action gauge.
        bar.set(r.left + w * 0.015f, r.top + w * 0.06f, r.right - w * 0.015f, r.top + w * 0.09f);
        // The fill is hp / maxHp, so 30 of 120 fills a quarter of the bar.
        Function.DrawBar(canvas, paint, Color.BLACK, Color.RED, bar, w * 0.003f, sprite.getHp() / (float) sprite.maxHp.getValue());
        String hp = sprite.getHp() + "/" + sprite.maxHp.getValue();
        textPaint.setTextSize(w * 0.022f);
        Function.drawOutlineText(canvas, textPaint, hp, bar.centerX() - textPaint.measureText(hp) / 2, bar.bottom - w * 0.007f, Color.BLACK);
        // All three shields are summed, and the bar is capped at full. Shields of 150 on a maxHp
        // of 100 show a full cyan bar.
        int shield = sprite.shield.getValue() + sprite.SpecialShield.getValue() + sprite.energyShield.getValue();
        // The same bar rect is moved down and thinned for the shield and gauge rows.
        bar.offsetTo(bar.left, r.top + w * 0.1f);
        bar.bottom = bar.top + w * 0.015f;
        Function.DrawBar(canvas, paint, Color.BLACK, Color.CYAN, bar, w * 0.002f, Math.min(1, shield / (float) sprite.maxHp.getValue()));
        bar.offsetTo(bar.left, r.top + w * 0.125f);
        // The action gauge fills as currentSpeed nears battleFiled.maxSpeed.
        Function.DrawBar(canvas, paint, Color.BLACK, Color.YELLOW, bar, w * 0.002f, sprite.currentSpeed.getValue() / (float) battleFiled.maxSpeed.getValue());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = self.width;
        BattleSprite current = currentSprite;
        // The shared fields are read into locals once, so the whole frame uses the same state even
        // if another thread changes them mid-draw.
        SkillShow show = battleFiled.fightThread.skillShow;
        boolean open = skillOpen && current != null;
        BattleSprite.Skill chosen = selectSkill;
        // count gives each sprite its order within its team (0 or 1), and that order picks its
        // slot.
        int[] count = new int[2];
        for (BattleSprite sprite : battleFiled.sprites) {
            int team = sprite.team.getValue();
            int k = count[team]++;
            // The enemies (team 1) put the front row at 0.3 and the back row at 0.08, while the
            // player's side uses 0.62 and 0.84. The third player sprite (k = 2) lands at x 0.02, y
            // 0.84.
            float y = team == 1 ? (k < 2 ? 0.3f : 0.08f) : (k < 2 ? 0.62f : 0.84f);
            // Each cell is 0.3 screen widths wide and 0.16 tall.
            sprite.rect.set(X[k] * w, y * w, (X[k] + 0.3f) * w, (y + 0.16f) * w);
            drawSprite(canvas, sprite, sprite == current);
        }
        // The numbers float above each sprite, over the cells.
        for (BattleSprite sprite : battleFiled.sprites) sprite.drawDamageText(canvas, damagePaint, w * 0.045f);
        // Between the sides: the action being played, or what the player is to choose.
        String text = null;
        int color = Color.BLACK;
        if (show != null) {
            text = show.sprite.name + "：" + show.skill.name;
            // The skill's quality + 1 indexes abilityColor, the same as in the skill cells.
            color = GameData.abilityColor[show.skill.quality.getValue() + 1];
        } else if (open)
            text = (isSelect ? "请选择目标" : "请选择技能") + "（" + Math.max(skillShowTime, 0) * 25 / 1000 + "）";
        if (text != null) {
            textPaint.setTextSize(w * 0.045f);
            Function.drawOutlineText(canvas, textPaint, text, w / 2 - textPaint.measureText(text) / 2, w * 0.56f, color);
        }
        for (int i = 0; i < skillRects.length; i++) {
            BattleSprite.Skill skill = open ? current.skills[i] : null;
            RectF r = skillRects[i];
            if (skill == null) {
                r.setEmpty();
                continue;
            }
            // Six 0.15 cells with equal gaps; a skill on cooldown is faded and shows its CD.
            float x = 0.0143f + i * 0.1643f;
            r.set(x * w, 1.04f * w, (x + 0.15f) * w, 1.14f * w);
            boolean ready = skill.CD.getValue() == 0;
            paint.setStyle(Paint.Style.FILL);
            // A cell on cooldown or under the finger is drawn at half alpha.
            paint.setColor(ready && touchSkill != i ? 0xffc6c6c6 : 0x80c6c6c6);
            canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(w * 0.005f);
            // A red outline marks the skill that is waiting for its target.
            paint.setColor(skill == chosen ? Color.RED : Color.BLACK);
            canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
            // Long names shrink to fit about 0.13 screen widths. A five-character name gets 0.026w
            // instead of 0.035w.
            float size = Math.min(w * 0.035f, w * 0.13f / skill.name.length());
            textPaint.setTextSize(size);
            Function.drawOutlineText(canvas, textPaint, skill.name, r.centerX() - textPaint.measureText(skill.name) / 2, r.top + w * 0.05f, GameData.abilityColor[skill.quality.getValue() + 1]);
            if (!ready) {
                String cd = "CD" + skill.CD.getValue();
                textPaint.setTextSize(w * 0.028f);
                Function.drawOutlineText(canvas, textPaint, cd, r.centerX() - textPaint.measureText(cd) / 2, r.bottom - w * 0.015f, Color.BLACK);
            }
        }
    }
}
