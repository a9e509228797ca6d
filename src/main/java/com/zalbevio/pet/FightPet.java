/*
 * Shows and edits one team's five pet slots, whose uids live in
 * GameData.playerSave.fightPets[fightId]. Each PetDraw holds both a slot's rectangle and its pet
 * object. A touch marks a PetDraw on down and calls onSlot on up. onSlot opens a popup for a
 * filled slot or a PetListView picker for an empty one. Both paths write the save and the PetDraw
 * together, then call changed. onDraw clears PetDraws whose pet is no longer owned.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The five slots of team fightId, one row each. Tapping an empty slot picks an owned pet for it;
 * tapping a filled one offers its details or taking it out. After a change the view redraws, runs
 * runnable and saves.
 */
public class FightPet extends View {
    MainActivity self;
    int fightId;
    /**
     * Length 5 sets the slot count, so fightPets[fightId] must hold at least five uids.
     */
    PetDraw[] petDraws = new PetDraw[5];
    /**
     * Left null here; when it is set, changed runs it before saving.
     */
    Runnable runnable;
    Paint paint = new Paint();

    FightPet(MainActivity self, int fightId) {
        super(self.getBaseContext());
        this.self = self;
        this.fightId = fightId;
        // Rows 0.11 high with 0.008 gaps fill the 0.6 the caller gives this view.
        for (int i = 0; i < petDraws.length; i++) {
            petDraws[i] = new PetDraw();
            // The pet is looked up only once here; later releases are caught by the identity
            // checks in onSlot and onDraw.
            petDraws[i].pet = GameData.playerSave.getPet(GameData.playerSave.fightPets[fightId][i]);
            // Slot 2, for example, spans 0.241 to 0.351 screen widths down, since each row starts
            // 0.118 below the last.
            petDraws[i].rectF.set(self.width * 0.005f, self.width * (0.005f + i * 0.118f), self.width * 0.735f, self.width * (0.115f + i * 0.118f));
        }
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Rows do not overlap, so a press marks at most one slot.
                    for (PetDraw petDraw : petDraws)
                        if (petDraw.rectF.contains(event.getX(), event.getY()))
                            petDraw.isClick = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The first marked slot is cleared, and it acts only if the finger is still
                    // inside it, so dragging off cancels the tap.
                    for (int i = 0; i < petDraws.length; i++)
                        if (petDraws[i].isClick) {
                            petDraws[i].isClick = false;
                            if (petDraws[i].rectF.contains(event.getX(), event.getY()))
                                onSlot(i, (int) event.getX(), (int) event.getY());
                            break;
                        }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (PetDraw petDraw : petDraws)
                        petDraw.isClick = false;
                    break;
            }
            // Every event redraws, so the red pressed frame follows the finger state.
            invalidate();
            // Consuming the down keeps the up and cancel events coming to this listener.
            return true;
        });
    }

    /**
     * A slot whose pet was released since it was filled counts as empty, like a -1 uid.
     */
    private void onSlot(int i, int x, int y) {
        SavePet pet = petDraws[i].pet;
        // The check uses identity, not the uid alone: a released pet's object no longer matches
        // what getPet returns, so its slot is handled as empty.
        if (pet != null && GameData.playerSave.getPet(pet.uid) == pet) {
            int[] xy = new int[2];
            // The window position plus the touch offset puts the popup at the finger.
            getLocationInWindow(xy);
            // PetDialog serves directly as the 查看 listener, and 下阵 writes -1, the empty marker,
            // into the save.
            new PopButton(self, new String[]{"查看", "下阵"}, new OnClickListener[]{new PetDialog(self, pet, this, fightId), view -> {
                GameData.playerSave.fightPets[fightId][i] = -1;
                petDraws[i].pet = null;
                changed();
            }}).showAtLocation(this, Gravity.NO_GRAVITY, xy[0] + x, xy[1] + y);
            return;
        }
        ShowMenu menu = new ShowMenu(self);
        menu.show();
        menu.setDialogSizewithWidth(0.8, 0.88);
        LinearLayout layout = new LinearLayout(self.getBaseContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = Function.getDialogBar(self, "选择灵宠");
        layout.addView(title);
        self.setLW(title, 0.8f, 0.08f, 0, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.05f);
        ScrollView scrollView = new ScrollView(self.getBaseContext());
        layout.addView(scrollView);
        // A pet serves in one team at a time, and a team holds one pet per species special.
        PetListView petListView = new PetListView(self, (v, x1, y1, p) -> {
            // These checks run in this order, so a pet already in any team reports that before any
            // species clash.
            if (GameData.playerSave.hasFightPet(p.uid)) {
                Toast.makeText(self, "该灵宠已在队伍中", Toast.LENGTH_SHORT).show();
            } else if (!GameData.playerSave.isEqPet(p, fightId)) {
                Toast.makeText(self, "队伍中已有同类灵宠", Toast.LENGTH_SHORT).show();
            } else {
                // The save and the slot are updated together before changed saves, so the row and
                // the file agree.
                GameData.playerSave.fightPets[fightId][i] = p.uid;
                petDraws[i].pet = p;
                menu.dialog.dismiss();
                changed();
            }
        });
        scrollView.addView(petListView);
        petListView.update();
        menu.dialog.setContentView(layout);
    }

    /**
     * After every slot change this redraws, then runs the owner's callback, then saves.
     */
    private void changed() {
        invalidate();
        if (runnable != null) runnable.run();
        self.save();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dropping a pet that is no longer owned makes its row draw 空位.
        for (PetDraw petDraw : petDraws) {
            if (petDraw.pet != null && GameData.playerSave.getPet(petDraw.pet.uid) != petDraw.pet)
                petDraw.pet = null;
            petDraw.drawPet(canvas, paint);
        }
    }

    /**
     * One pet row: a rounded frame, red while pressed, with the name in its ability colour, the
     * level, the elements and the score. A null pet draws an empty slot.
     */
    static class PetDraw extends TextClick {
        SavePet pet;

        void drawPet(Canvas canvas, Paint paint) {
            // Every size below is a fraction of the row height h, so rows scale with their rect.
            float h = rectF.bottom - rectF.top;
            paint.setTypeface(GameData.font);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(h * 0.04f);
            paint.setColor(isClick ? 0xffff0000 : 0xff000000);
            canvas.drawRoundRect(rectF, h * 0.15f, h * 0.15f, paint);
            float x = rectF.left + h * 0.2f;
            paint.setTextSize(h * 0.34f);
            if (pet == null) {
                Function.drawOutlineText(canvas, paint, "空位", x, rectF.top + h * 0.62f, 0xffc6c6c6);
                return;
            }
            float y = rectF.top + h * 0.42f;
            Function.drawOutlineText(canvas, paint, pet.getName(), x, y, pet.getAbilityColor());
            x += paint.measureText(pet.getName()) + h * 0.2f;
            paint.setTextSize(h * 0.26f);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            // Level is stored from 0 and shown plus one, so level 0 prints Lv1.
            canvas.drawText("Lv" + (pet.level.getValue() + 1), x, y, paint);
            String point = "评分：" + pet.getPoint();
            // The score is right-aligned: its measured width is taken back from the right edge
            // minus 0.2h.
            canvas.drawText(point, rectF.right - h * 0.2f - paint.measureText(point), y, paint);
            x = rectF.left + h * 0.2f;
            y = rectF.top + h * 0.82f;
            int[] es = pet.getE();
            // Only elements above 0 are written, left to right. Each is coloured by its index in
            // BattleSpriteUI.colors and followed by a 0.2h gap.
            for (int i = 0; i < es.length; i++) {
                if (es[i] > 0) {
                    String e = Function.eTexts[i] + es[i];
                    Function.drawOutlineText(canvas, paint, e, x, y, BattleSpriteUI.colors[i]);
                    x += paint.measureText(e) + h * 0.2f;
                }
            }
        }
    }
}
