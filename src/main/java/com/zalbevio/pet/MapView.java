/*
 * Draws the player's current map, its up to four neighbours, its description and its battle
 * events, and turns taps into moves or battles. The map id is read from
 * GameData.playerSave.mapID[1] at every draw. onDraw fills moveRects and eventRects, and the touch
 * listener hit-tests those, so a tap acts on what was last drawn. A move stores the new id and
 * saves, and the next redraw shows the new neighbourhood.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Home's map: the current map with the maps next to it in the same region, its description and
 * its battles. Tapping a neighbour moves there; tapping 挑战 starts that battle.
 */
public class MapView extends View {
    MainActivity self;
    Paint paint = new Paint(), textPaint = new Paint();
    // The neighbours by PlayerSave.move's fx: 0 above, 1 below, 2 left, 3 right. Left and top edges
    // in screen widths; the current map sits in the middle, at (0.36, 0.3).
    static final float[][] CELLS = {{0.36f, 0.14f}, {0.36f, 0.46f}, {0.04f, 0.3f}, {0.68f, 0.3f}};
    /**
     * Filled in onDraw; a direction with no neighbour gets an empty rect, so it cannot be hit.
     */
    RectF[] moveRects = {new RectF(), new RectF(), new RectF(), new RectF()};
    // One 挑战 button per event of the current map; only battles (type 0) get a size.
    RectF[] eventRects = new RectF[0];
    /**
     * The index of the pressed neighbour or event, or -1 when nothing is pressed.
     */
    int touchMove = -1, touchEvent = -1;

    MapView(MainActivity self) {
        super(self.getBaseContext());
        this.self = self;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cells do not overlap, so at most one index matches.
                    for (int i = 0; i < moveRects.length; i++)
                        if (moveRects[i].contains(event.getX(), event.getY())) touchMove = i;
                    for (int i = 0; i < eventRects.length; i++)
                        if (eventRects[i].contains(event.getX(), event.getY())) touchEvent = i;
                    break;
                // Acts only if the finger is lifted inside what it pressed.
                case MotionEvent.ACTION_UP:
                    if (touchMove != -1 && moveRects[touchMove].contains(event.getX(), event.getY())) {
                        // move returns the neighbour's map id or -1, and only a real id is stored
                        // and saved.
                        int id = GameData.playerSave.move(touchMove);
                        if (id != -1) {
                            GameData.playerSave.mapID[1].set(id);
                            self.save();
                        }
                    }
                    if (touchEvent != -1 && eventRects[touchEvent].contains(event.getX(), event.getY())) {
                        Map map = GameData.maps[GameData.playerSave.mapID[1].getValue()];
                        // The pressed index picks the current map's event, and that event's id
                        // opens a new battle.
                        new BattleFiled(self, map.event[touchEvent].id.getValue()).battleUI.show();
                    }
                    touchMove = -1;
                    touchEvent = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    touchMove = -1;
                    touchEvent = -1;
                    break;
            }
            invalidate();
            return true;
        });
    }

    /**
     * A 0.28 x 0.12 cell framed and named in the map's colour; the current map is filled grey and a
     * pressed one is drawn at half alpha.
     */
    void drawCell(Canvas canvas, RectF r, Map map, boolean isCurrent, boolean isTouch) {
        float w = self.width;
        // The map's type picks its colour in GameData.mapColor.
        int color = GameData.mapColor[map.type.getValue()];
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isCurrent ? 0xffc6c6c6 : Color.WHITE);
        canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w * (isCurrent ? 0.008f : 0.005f));
        // ANDing keeps the RGB and cuts the alpha to at most 0x80, so 0xff336699 becomes
        // 0x80336699.
        paint.setColor(isTouch ? color & 0x80ffffff : color);
        canvas.drawRoundRect(r, w * 0.02f, w * 0.02f, paint);
        // Long names shrink to fit: the size is 0.24 widths over the length, capped at 0.045. Six
        // characters give 0.04, while five are capped at 0.045.
        float size = Math.min(w * 0.045f, w * 0.24f / map.name.length());
        textPaint.setTextSize(size);
        Function.drawOutlineText(canvas, textPaint, map.name, r.centerX() - textPaint.measureText(map.name) / 2, r.centerY() + size * 0.35f, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = self.width;
        Map map = GameData.maps[GameData.playerSave.mapID[1].getValue()];
        // The current map's cell is 0.28 by 0.12, at the centre spot.
        RectF r = new RectF(0.36f * w, 0.3f * w, 0.64f * w, 0.42f * w);
        drawCell(canvas, r, map, true, false);
        for (int fx = 0; fx < moveRects.length; fx++) {
            // move only looks the neighbour up; nothing moves until it is tapped.
            int id = GameData.playerSave.move(fx);
            if (id == -1) {
                moveRects[fx].setEmpty();
                continue;
            }
            // Neighbour 3, for example, spans 0.68 to 0.96 across and 0.30 to 0.42 down, level
            // with the current cell.
            moveRects[fx].set(CELLS[fx][0] * w, CELLS[fx][1] * w, (CELLS[fx][0] + 0.28f) * w, (CELLS[fx][1] + 0.12f) * w);
            drawCell(canvas, moveRects[fx], GameData.maps[id], false, touchMove == fx);
        }
        // The description, wrapped at 26 characters.
        float y = 0.66f * w;
        textPaint.setTextSize(0.035f * w);
        // Chunks of 26 characters: a 60-character text gives 0-26, 26-52 and 52-60, the last cut
        // short by Math.min.
        for (int i = 0; i < map.info.length(); i += 26) {
            Function.drawOutlineText(canvas, textPaint, map.info.substring(i, Math.min(i + 26, map.info.length())), 0.04f * w, y, Color.BLACK);
            y += 0.045f * w;
        }
        y += 0.02f * w;
        Function.drawTagBar(self, canvas, paint, 0.2f, 0.05f, 0.02f, y / w, "地图事件");
        y += 0.07f * w;
        // The array is reallocated only when the event count changes, so the touch listener always
        // indexes an array as long as map.event.
        if (eventRects.length != map.event.length) {
            eventRects = new RectF[map.event.length];
            for (int i = 0; i < eventRects.length; i++) eventRects[i] = new RectF();
        }
        for (int i = 0; i < eventRects.length; i++) {
            // Non-battle events get an empty rect and take no space in the list.
            if (map.event[i].type.getValue() != 0) {
                eventRects[i].setEmpty();
                continue;
            }
            Function.drawOutlineText(canvas, textPaint, map.event[i].text, 0.04f * w, y + 0.042f * w, Color.BLACK);
            Function.drawTagBar(self, canvas, paint, 0.16f, 0.06f, 0.8f, y / w, "挑战", touchEvent == i);
            // The rect matches the 挑战 bar just drawn: 0.16 wide and 0.06 high, at 0.8 across.
            eventRects[i].set(0.8f * w, y, 0.96f * w, y + 0.06f * w);
            y += 0.08f * w;
        }
    }
}
