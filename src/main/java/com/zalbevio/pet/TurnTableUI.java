/*
 * Draws a lottery wheel with 16 prize cells set clockwise around the edge of a square, plus three
 * draw buttons and a luck bar, and runs the spin. The constructor lays out the cells with
 * update(), then starts two threads: one repaints every 50 ms, and one waits for turnOn to spin. A
 * button tap checks and takes yuanbao, then TurnRound sets up ints and turnOn. The spin thread
 * moves the highlighted index one cell at a time and, in its last phase, rolls getProbability at
 * each step. It records hits, flashes them and hands the rewards to the UI thread, which adds
 * them, saves and shows them. Luck rises on each stop at a cell other than 0 and resets when cell
 * 0 is hit, and luck changes the values getProbability returns.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class TurnTableUI extends View {
    /**
     * Both are set to the constructor's bm, so the wheel is square; pad is width/40.
     */
    float width, height;
    Thread turnThread;
    MainActivity self;
    /**
     * The cell currently highlighted. Only the spin thread moves it, and getProbability reads it
     * to choose the odds for that cell; it is reset to 0 after each session.
     */
    int   index;
    // Volatile, as isShow below: the spin thread waits on them in a loop that would otherwise
    // never see them change.
    volatile boolean turnOn;
    /**
     * Current delay in ms between highlight steps, ramped up and down by the spin thread.
     */
    int     time = 100;
    /**
     * Three stacked draw buttons, matched by position to textList and to the cost switch in the
     * touch handler.
     */
    DrawData[] button = new DrawData[3];
    Paint  paint = new Paint();
    /**
     * Ring cells in clockwise order starting at the top-left corner; cell i shows itemList[i].
     */
    ItemDraw[] drawData = new ItemDraw[16];
    String[] textList = {"单抽", "五连抽", "十连抽" };
    volatile boolean       isShow     = true;
    float   textSize, pad;
    /**
     * Cells won in a five or ten draw, in the order they were hit, filled with -1 until hit. It is
     * null during a single draw, which is how the spin thread tells the two modes apart.
     */
    int[]   ints;
    /**
     * One row per ring cell, in drawData order: item id, then count.
     */
    EncodeInt[][] itemList = {
            {new EncodeInt(324), new EncodeInt(1)},
            {new EncodeInt(305), new EncodeInt(1)},
            {new EncodeInt(235), new EncodeInt(5)},
            {new EncodeInt(211), new EncodeInt(5)},
            {new EncodeInt(215), new EncodeInt(5)},
            {new EncodeInt(219), new EncodeInt(5)},
            {new EncodeInt(223), new EncodeInt(5)},
            {new EncodeInt(227), new EncodeInt(5)},
            {new EncodeInt(304), new EncodeInt(1)},
            {new EncodeInt(303), new EncodeInt(3)},
            {new EncodeInt(313), new EncodeInt(3)},
            {new EncodeInt(314), new EncodeInt(1)},
            {new EncodeInt(306), new EncodeInt(1)},
            {new EncodeInt(207), new EncodeInt(5)},
            {new EncodeInt(203), new EncodeInt(5)},
            {new EncodeInt(304), new EncodeInt(1)},
    };

    public TurnTableUI(MainActivity self, int bm) {
        super(self.getBaseContext());
        width = bm;
        height = bm;
        pad = width / 40;
        this.self = self;
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(this.self.width * 0.005f);
        // The layout must exist before the threads start, because onDraw and the spin loop index
        // drawData without null checks.
        update();
        // Repaint ticker. postInvalidate may be called off the UI thread, so highlight changes
        // made by the spin thread appear within about 50 ms. An exception, such as an interrupt,
        // ends it silently.
        turnThread = new Thread(() -> {
            try {
                while (isShow) {
                    Thread.sleep(50);
                    postInvalidate();
                }
            } catch (Exception k) {
            }
        });
        turnThread.start();
        // Spin worker. Each pass of the outer loop is one draw session and ends by clearing
        // turnOn.
        setTurn = new Thread(() -> {
            try {
                Random rn = new Random();
                while (isShow) {
                    // Polls turnOn without sleeping until a button sets up a spin.
                    if (!turnOn) {
                        continue;
                    }
                    // Speed-up: 18 steps with delays 410, 390, ... 70 ms, which leaves time at 410
                    // - 18*20 = 50.
                    time = 410;
                     int  forx = 18;
                    for (int it = 0; it < forx; it++) {
                        Thread.sleep(time);
                        time -= 20;
                        // Each step clears the old cell, advances index with a wrap from 15 to 0,
                        // and lights the new cell.
                        drawData[index].isClick = false;
                        if (index < drawData.length - 1) {
                            index++;
                        } else {
                            index = 0;
                        }
                        drawData[index].isClick = true;
                    }
                    // Full speed: a random 15 to 29 steps at 50 ms, so the cell where the
                    // slow-down starts varies.
                    for (int it = 0, noz = rn.nextInt(15) + 15; it < noz; it++) {
                        Thread.sleep(time);
                        drawData[index].isClick = false;
                        if (index < drawData.length - 1) {
                            index++;
                        } else {
                            index = 0;
                        }
                        drawData[index].isClick = true;
                    }
                    // Slow-down: 10 steps sleeping 50, 60, ... 140 ms, ending with time at 150.
                    for (int it = 0; it < 10; it++) {
                        Thread.sleep(time);
                        time += 10;
                        drawData[index].isClick = false;
                        if (index < drawData.length - 1) {
                            index++;
                        } else {
                            index = 0;
                        }
                        drawData[index].isClick = true;
                    }
                    // Stopping phase, which runs until the draw is complete; tm counts the picks
                    // recorded in ints.
                    for (int    tm = 0; true; ) {
                        int speedLimit = 400;
                        Thread.sleep(time);
                        if (ints != null) {
                            // Multi-draws cap the delay growth lower while many picks remain. A
                            // ten-draw at tm 0 gives 400 - 11*50 = -150, so time stays at 150; by
                            // tm 9 the cap is 300. A single draw creeps up by 5 ms per step toward
                            // 400.
                            speedLimit = 400 - (ints.length - tm + 1) * 50;
                        }
                        if (time < speedLimit) {
                            time += 5;
                        }
                        if (ints == null) {
                            drawData[index].isClick = false;
                        } else {
                            // Cells already recorded in this draw stay lit.
                            if (!Function.hasNum(ints, index)) {
                                drawData[index].isClick = false;
                            }
                        }
                        if (index < drawData.length - 1) {
                            index++;
                        } else {
                            index = 0;
                        }
                        drawData[index].isClick = true;
                        // Rolls for the cell just entered; a hit stops the wheel here or records
                        // one pick.
                        if (Function.probability(getProbability())) {
                            // Landing on any cell but 0 adds one luck; landing on cell 0 resets
                            // luck to zero.
                            if (index != 0) {
                                GameData.playerSave.Luck.add(1);
                            } else {
                                GameData.playerSave.Luck.set(0);
                            }
                            if (ints != null) {
                                // A cell hit twice is recorded twice, and later rewarded twice.
                                // Until every slot is filled, the wheel keeps moving.
                                ints[tm++] = index;
                                if (tm < ints.length) {
                                    continue;
                                }
                            }
                            // With every pick in, the result is shown: the cells blink with isAlp
                            // for 2 s, stay highlighted for 2 s, then clear.
                            time = 100;
                            if (ints == null) {
                                drawData[index].isAlp = true;
                            } else {
                                for (int value : ints) {
                                    drawData[value].isAlp = true;
                                }
                            }
                            Thread.sleep(2000);
                            if (ints == null) {
                                drawData[index].isAlp = false;
                                drawData[index].isClick = true;
                            } else {
                                for (int value : ints) {
                                    drawData[value].isAlp = false;
                                    drawData[value].isClick = true;
                                }
                            }
                            Thread.sleep(2000);
                            if (ints == null) {
                                drawData[index].isClick = false;
                            } else {
                                for (int value : ints) {
                                    drawData[value].isClick = false;
                                }
                            }
                            // Copied into locals because ints and index are reset on this thread
                            // straight after, which can happen before the posted runnable runs.
                            int[] picks     = ints;
                            int   stopCell = index;
                            // Items are granted, saved and shown on the UI thread.
                            this.self.runOnUiThread(()->{
                                ArrayList<SaveItem> arr = new ArrayList<>();
								if (picks != null) {
                                    for (int cell : picks) {
                                        GameData.playerSave.addItem(drawData[cell].item.id.getValue(), drawData[cell].item.number.getValue());
                                        arr.add(drawData[cell].item);
                                    }
                                } else {
                                    GameData.playerSave.addItem(drawData[stopCell].item.id.getValue(), drawData[stopCell].item.number.getValue());
                                    arr.add(drawData[stopCell].item);
                                }
                                this.self.save();
                                new AddItemDialog(this.self, arr).show();
                            });
                            // Resets for the next session. turnOn is cleared last so the touch
                            // handler only accepts a new draw once everything else is reset.
                            ints = null;
                            index = 0;
                            turnOn = false;
                            break;
                        }
                    }
                }
            } catch (Exception ee) {

            }
        });
        setTurn.start();
        // Touch handling has two phases: DOWN marks the cell or button under the finger, and UP,
        // CANCEL or OUTSIDE acts on whatever was marked. It always returns true, so this view
        // consumes the gesture.
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (ItemDraw it : drawData) {
                        if (it.rectF.contains(event.getX(), event.getY())) {
                            it.isTouch = true;
                        }
                    }
                    for (DrawData dr : button) {
                        if (dr == null) {
                            continue;
                        }
                        if (dr.rect.contains(event.getX(), event.getY())) {
                            dr.isTouch = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    // A marked cell opens an info dialog for its item. Items with a type below 5
                    // get a second size argument of 1 instead of 0.6, and an ItemUI height of 0.84
                    // instead of 0.44.
                    for (ItemDraw it : drawData) {
                        if (it.isTouch) {
                            it.isTouch = false;
                            ShowMenu menu = new ShowMenu(this.self);
                            menu.show();
                            menu.setDialogSizewithWidth(0.6, it.item.getType() < 5 ? 1 : 0.6);
                            LinearLayout layout = new LinearLayout(this.self.getBaseContext());
                            layout.setOrientation(LinearLayout.VERTICAL);
                            TextView title = new TextView(this.self.getBaseContext());
                            layout.addView(title);
                            this.self.setLW(title, 0.6f, 0.08f, 0, 0);
                            title.setGravity(Gravity.CENTER);
                            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.self.width * 0.04f);
                            title.setTypeface(GameData.font);
                            title.setTextColor(Color.BLACK);
                            title.setBackground(GameData.getTAGDrawable(this.self, 0.02f, 0.006f, 0xff8d6e63));
                            title.setText("物品信息");
                            ItemUI itemUI = new ItemUI(this.self, it.item, null);
                            layout.addView(itemUI);
                            this.self.setLW(itemUI, 0.6f, it.item.getType() < 5 ? 0.84f : 0.44f, 0, 0);
                            menu.dialog.setContentView(layout);
                        }
                    }
                    // loop 为按钮序号：0 单抽，1 五连抽，2 十连抽
                    int loop = 0;
                    // loop advances for null slots too, so it always equals the button's position.
                    for (DrawData dr : button) {
                        if (dr != null && dr.isTouch) {
                            dr.isTouch = false;
                            // A new draw is refused while a spin is running.
                            if (!turnOn) {
                                switch (loop) {
                                    case 0:
                                        // Cost equals the draw count: 1, 5 or 10 yuanbao. With too
                                        // few, nothing is charged and no spin starts.
                                        if (GameData.playerSave.yuanbao.getValue() < 1) {
                                            new ToastDialog(this.self, 0.4f, 0.6f, 0.08f, "提示", "灵晶不足！", null).show();
                                            break;
                                        }
                                        TurnRound(1);
                                        GameData.playerSave.yuanbao.add(-1);
                                        this.self.save();
                                        break;
                                    case 1:
                                        if (GameData.playerSave.yuanbao.getValue() < 5) {
                                            new ToastDialog(this.self, 0.4f, 0.6f, 0.08f, "提示", "灵晶不足！", null).show();
                                            break;
                                        }
                                        TurnRound(5);
                                        GameData.playerSave.yuanbao.add(-5);
                                        this.self.save();
                                        break;
                                    case 2:
                                        if (GameData.playerSave.yuanbao.getValue() < 10) {
                                            new ToastDialog(this.self, 0.4f, 0.6f, 0.08f, "提示", "灵晶不足！", null).show();
                                            break;
                                        }
                                        TurnRound(10);
                                        GameData.playerSave.yuanbao.add(-10);
                                        this.self.save();
                                        break;
                                }
                            } else {
                                new ToastDialog(this.self, 0.4f, 0.6f, 0.08f, "提示", "转盘转动中！", null).show();
                            }
                        }
                        loop++;
                    }
                    break;
            }
            invalidate();
            return true;
        });
    }

    Thread setTurn;

    /**
     * Sets up one draw session of count picks.
     */
    public void TurnRound(int count) {
        // 单抽时 ints 保持为 null，多连抽记录每次抽中的位置
        if (count != 1) {
            // ints is written before the volatile turnOn, so the spin thread sees the new array
            // once it sees turnOn.
            ints = new int[count];
            Arrays.fill(ints, -1);
        }

        turnOn = true;
    }

    /**
     * Returns the value passed to Function.probability for the cell at index. Cell 0 gets 120 up
     * to luck 80, then 120 + 250 per point above 80 (luck 90 gives 2620), and 10000 from luck 99
     * on. Every other cell gets 1000 below luck 99 and 0 from then on.
     */
    public int getProbability() {
        if (index == 0) {
            if (GameData.playerSave.Luck.getValue() > 80) {
                if (GameData.playerSave.Luck.getValue() < 99) {
                    return 120 + 250 * (GameData.playerSave.Luck.getValue() - 80);
                } else {
                    return 10000;
                }
            } else {
                return 120;
            }
        } else {
            if (GameData.playerSave.Luck.getValue() < 99) {
                return 1000;
            } else {
                return 0;
            }
        }
    }

    /**
     * Builds the 16 ring cells and 3 buttons from width, height and pad. With width 400: pad is
     * 10, cell is (400 - 60) / 5 = 68 and step is 78, so five cells and six pads fill exactly 400.
     */
    public void update() {
        synchronized (this) {
            float cell = (width - pad * 6) / 5;
            float step     = cell + pad;
            textSize = cell / 6;
            paint.setTextSize(textSize);
            {
                // Cell 0 is the top-left corner and is always given count 1.
                int id = 0;
                drawData[id] = new ItemDraw();
                drawData[id].item = new SaveItem(itemList[id][0].getValue(), 1);
                drawData[id].rectF.left = pad;
                drawData[id].rectF.top = pad;
                drawData[id].rectF.right = step;
                drawData[id].rectF.bottom = step;
            }
            float srm=pad+step;
            {
                int id = 0;
                // The pre-increment fills ids 1..3 across the top row. srm ends at the right
                // column's left edge, pad + 4*step.
                while (id < 3) {
                    drawData[++id] = new ItemDraw();
                    drawData[id].item = new SaveItem(itemList[id][0].getValue(), itemList[id][1].getValue());
                    drawData[id].rectF.left = srm;
                    drawData[id].rectF.top = pad;
                    drawData[id].rectF.right = srm + cell;
                    drawData[id].rectF.bottom = step;

                    srm=step+srm;
                }
            }
            float lw=pad;
            {
                int id = 3;
                // Ids 4..7 go down the right column from the top-right corner; lw ends at the
                // bottom row, pad + 4*step.
                while (id < 7) {
                    drawData[++id] = new ItemDraw();
                    drawData[id].item = new SaveItem(itemList[id][0].getValue(), itemList[id][1].getValue());
                    drawData[id].rectF.left = srm;
                    drawData[id].rectF.top = lw;
                    drawData[id].rectF.right = srm + cell;
                    drawData[id].rectF.bottom = lw + cell;
                    lw = lw + step;
                }
            }
            {
                int id = 7;
                // Ids 8..11 run right to left along the bottom row, starting at the bottom-right
                // corner.
                while (id < 11) {
                    drawData[++id] = new ItemDraw();
                    drawData[id].item = new SaveItem(itemList[id][0].getValue(), itemList[id][1].getValue());
                    drawData[id].rectF.left = srm;
                    drawData[id].rectF.top = lw;
                    drawData[id].rectF.right = srm + cell;
                    drawData[id].rectF.bottom = lw + cell;
                    srm -= step;
                }
            }
            {
                int id = 11;
                // Ids 12..15 go up the left column from the bottom-left corner, closing the ring
                // just below cell 0.
                while (id < 15) {
                    drawData[++id] = new ItemDraw();
                    drawData[id].item = new SaveItem(itemList[id][0].getValue(), itemList[id][1].getValue());
                    drawData[id].rectF.left = srm;
                    drawData[id].rectF.top = lw;
                    drawData[id].rectF.right = srm + cell;
                    drawData[id].rectF.bottom = lw + cell;

                    lw -= step;
                }
            }

            // Buttons are half the width wide, width/12 tall and width/10 apart. They are centred
            // horizontally and start one step above mid-height; at size 400 their tops are 160,
            // 200 and 240.
            float buttonWidth =      width / 2;
            float buttonHeight =       width / 12;
            float buttonStep = width / 10;
            srm=height/2-buttonStep;
            lw = width/2-buttonWidth/2;
            for (int it = 0; it < button.length; it++) {
                button[it] = new DrawData(null, lw, srm, lw+buttonWidth, srm+buttonHeight);
                srm += buttonStep;
            }
        }
    }

    /**
     * Returns the length of the longest prefix of text whose measured width with the current paint
     * is under size. It returns 0 if even one character is too wide or text is empty.
     */
    private int getMNum(String text, float size) {
        for (int is = text.length(); is > 0; is--) {
            if (paint.measureText(text.substring(0, is)) < size) {
                return is;
            }
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        // Each cell draws its own item and highlight state.
        for (ItemDraw i : drawData) {
            i.drawItem(canvas, paint);
        }
        {
            int it = 0;
            for (DrawData dr : button) {
                if (dr == null) {
                    continue;
                }
                if (dr.isTouch) {
                    // Pressed buttons use the alpha variant. it advances only for non-null
                    // buttons, which keeps the labels in order.
                    Function.drawAlphaCardView(canvas, dr.rect.left, dr.rect.top, dr.rect.right, dr.rect.bottom, paint, textList[it++]);
                } else {
                    Function.drawCardView(canvas, dr.rect.left, dr.rect.top, dr.rect.right, dr.rect.bottom, paint, textList[it++]);
                }
            }
        }
        // The luck bar sits above the first button and is as wide as it. Its top is 1.3 button
        // heights above the button, and it is height/12 tall.
        float radius = this.button[0].rect.right - button[0].rect.left;
        radius =  radius/ 10;
        float    left=button[0].rect.left;
        float    top=button[0].rect.top - (button[0].rect.bottom - button[0].rect.top) * 1.3f;
        float    right=button[0].rect.right;
        float    bottom=top + height / 12;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawRoundRect(left,top,
                right,bottom
                , radius, radius, paint);
        // White covers the bar from luck percent of its width to the right end, leaving the filled
        // part red; luck 30 on a 200 px bar leaves 60 px red.
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(left + GameData.playerSave.Luck.getValue() * (right - left) / 100
                , top,
                right,bottom
                , 0, 0, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(left, top,
                right,
                bottom, radius, radius,
                paint);
        paint.setStyle(Paint.Style.FILL);
        // The label is centred horizontally, with its baseline half a text size below the bar's
        // middle.
        String luckText = "幸运值：" + GameData.playerSave.Luck.getValue();
        paint.setColor(Color.BLACK);
        canvas.drawText(luckText,
                left + (right - left) / 2 - paint.measureText(luckText) / 2,
                top + (bottom - top) / 2 + textSize * 0.5f, paint);
    }

    /**
     * Bounds and touch state of one draw button; buttons pass null for item.
     */
    class DrawData {
        RectF     rect    = new RectF();
        SaveItem  item;
        boolean   isTurn  = false, isAlp = false, isTouch;

        DrawData(SaveItem item, float left, float top, float right, float bottom) {
            this.item = item;
            rect.left = left;
            rect.top = top;
            rect.right = right;
            rect.bottom = bottom;
        }
    }
}
