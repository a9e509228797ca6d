/*
 * Lists the player's pets as stacked rows built by update() from the save, and reports a tap on a
 * row together with the tap's position in window coordinates. The view sizes itself: update()
 * computes width and height and pushes them into the layout params, and onMeasure returns those
 * same numbers whatever the parent asks. Rows reuse FightPet.PetDraw for their bounds, pet and
 * press state. onDraw adds a 出战 tag to a row when the save says that pet fights.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The owned pets, one row each in save order; pets in a team are marked 出战. A tap hands the pet
 * and the tap's window position to click, with this view as v.
 */
public class PetListView extends View {
    interface PetClick {
        void onClick(View v, int x, int y, SavePet pet);
    }

    MainActivity self;
    PetClick click;
    Paint paint = new Paint();
    /**
     * Rows in save order with null entries skipped, so a row index need not match the pet's index
     * in the save.
     */
    ArrayList<FightPet.PetDraw> petDraws = new ArrayList<>();
    /**
     * Pixel size from the last update(); both stay 0 until it runs, so a measure before that gives
     * an empty view.
     */
    int width, height;

    PetListView(MainActivity self, PetClick click) {
        super(self.getBaseContext());
        this.self = self;
        this.click = click;
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (FightPet.PetDraw petDraw : petDraws)
                        if (petDraw.rectF.contains(event.getX(), event.getY()))
                            petDraw.isClick = true;
                    break;
                case MotionEvent.ACTION_UP:
                    for (FightPet.PetDraw petDraw : petDraws)
                        if (petDraw.isClick) {
                            petDraw.isClick = false;
                            // The row must be the one that was pressed, and the release must still
                            // be inside it.
                            if (petDraw.rectF.contains(event.getX(), event.getY())) {
                                int[] xy = new int[2];
                                // The view's window offset is added to the tap, e.g. a view at
                                // (40, 300) with a tap at (10, 25) reports (50, 325).
                                getLocationInWindow(xy);
                                click.onClick(this, xy[0] + (int) event.getX(), xy[1] + (int) event.getY(), petDraw.pet);
                            }
                            break;
                        }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (FightPet.PetDraw petDraw : petDraws)
                        petDraw.isClick = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    /**
     * Rebuilds the rows from GameData.playerSave.pets and resizes. It writes into
     * getLayoutParams(), so the view must have a parent first.
     */
    void update() {
        petDraws.clear();
        // Rows are 0.1 screen widths high with 0.01 between them and at the top.
        float h = self.width * 0.1f, margin = self.width * 0.01f;
        for (SavePet pet : GameData.playerSave.pets) {
            if (pet == null) continue;
            FightPet.PetDraw petDraw = new FightPet.PetDraw();
            petDraw.pet = pet;
            // Rows are placed by the count of kept pets, so the third row starts at 0.01 + 2 ×
            // 0.11 = 0.23 screen widths.
            float top = margin + petDraws.size() * (h + margin);
            petDraw.rectF.set(self.width * 0.02f, top, self.width * 0.78f, top + h);
            petDraws.add(petDraw);
        }
        width = (int) (self.width * 0.8f);
        // With 3 pets the height is 0.01 + 3 × 0.11 = 0.34 screen widths; with none it is one
        // margin.
        height = (int) (margin + petDraws.size() * (h + margin));
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are not used; the measured size is always the one update() set.
        super.onMeasure(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (FightPet.PetDraw petDraw : petDraws) {
            petDraw.drawPet(canvas, paint);
            // Team membership is checked by the pet's uid.
            if (GameData.playerSave.hasFightPet(petDraw.pet.uid)) {
                paint.setTextSize(self.width * 0.026f);
                // The tag is right-aligned 0.02 screen widths inside the row's right edge.
                Function.drawOutlineText(canvas, paint, "出战", petDraw.rectF.right - self.width * 0.02f - paint.measureText("出战"), petDraw.rectF.top + self.width * 0.082f, Color.RED);
            }
        }
    }
}
