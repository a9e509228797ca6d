/*
 * Draws the names of the enemy sprites (team 1) in three columns, with a catch button beside each
 * one that is not yet caught, and turns a button press into a capture. The constructor pairs each
 * team-1 sprite with a `CatchClick` slot in list order, and `onDraw` walks the same order with its
 * own counter. This keeps slot i and the drawn name i matched, as long as the sprite list is not
 * reordered. Button bounds are written only while drawing, so touches have nothing to hit before
 * the first draw. A confirmed catch uses up one capture ring of the matching tier, adds the pet,
 * hides that button and saves.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class CatchView extends View {
    ArrayList<BattleSprite> sprites;
    /**
     * Five slots; slot i belongs to the i-th team-1 sprite, and unused slots stay null and are
     * skipped by the touch listener.
     */
    CatchClick[] catchClicks = new CatchClick[5];
    Paint textPaint = new Paint(),paint = new Paint();
    MainActivity self;
    static class CatchClick{
        RectF rect = new RectF();
        BattleSprite sprite;
        /**
         * `isTouch` marks a press that began on the button; `isCatch` is set once that sprite has
         * been caught and hides its button.
         */
        boolean isTouch, isCatch;
        CatchClick(BattleSprite sprite){
            this.sprite = sprite;
        }
    }
    public CatchView(MainActivity self,ArrayList<BattleSprite> sprites){
        super(self.getBaseContext());
        this.sprites = sprites;
        this.self = self;
        {
            textPaint.setTypeface(GameData.font);
        }
        int i = 0;
        for (BattleSprite sprite:this.sprites){
            if (sprite.team.getValue() == 1){
                catchClicks[i ++] = new CatchClick(sprite);
            }
        }
        // Each event is tested against every slot, and the whole view is invalidated afterwards so
        // the pressed look updates.
        setOnTouchListener((v, event) -> {
            for (CatchClick catchClick:catchClicks){
                if (catchClick != null){
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                        {
                            // A caught sprite's rect keeps its last bounds, so presses on it are
                            // ignored here.
                            if (!catchClick.isCatch){
                                if (catchClick.rect.contains(event.getX(),event.getY())){
                                    catchClick.isTouch = true;
                                }
                            }
                        }
                        break;
                        case MotionEvent.ACTION_UP:
                        {
                            if (!catchClick.isCatch){
                                // Only a press that began on the button counts, and the release
                                // point is not checked, so lifting the finger anywhere completes
                                // the tap.
                                if (catchClick.isTouch){
                                    if (!catchClick.isCatch){
                                        // An enemy without a `drop` cannot be caught at all.
                                        if (GameData.enemies[catchClick.sprite.id].drop != null){
                                            // The storage counts as full when the last slot of
                                            // `pets` is taken.
                                            if (GameData.playerSave.pets[GameData.playerSave.pets.length-1] == null){
                                                int n;
                                                String str;
                                                // The ring is chosen by the pet's level: below 20
                                                // uses item 300, below 40 item 301, below 60 item
                                                // 302, and anything higher item 303, so a level of
                                                // 45 needs 302.
                                                if (GameData.enemies[catchClick.sprite.id].dropLevel.getValue() < 20){
                                                    n = 300;str = "捕捉环·黄";
                                                }
                                                else if (GameData.enemies[catchClick.sprite.id].dropLevel.getValue() < 40){
                                                    n = 301;str = "捕捉环·玄";
                                                }
                                                else if (GameData.enemies[catchClick.sprite.id].dropLevel.getValue() < 60){
                                                    n = 302;str = "捕捉环·地";
                                                }
                                                else {
                                                    n = 303;str = "捕捉环·天";
                                                }

                                                new SelectDialog(self,0.4f,0.6f,0.08f,"捕捉确认"
                                                        ,"是否消耗"+str+"*1捕捉该灵兽？",new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The ring is taken only when the player confirms;
                                                        // if `costItem` reports none is owned, no pet is
                                                        // added and the missing ring is named in a toast.
                                                        if (GameData.playerSave.costItem(n,1)){
                                                            catchClick.isCatch = true;
                                                            invalidate();
                                                            GameData.playerSave.addPet(GameData.enemies[catchClick.sprite.id].drop.getValue(),
                                                                    GameData.enemies[catchClick.sprite.id].dropLevel.getValue());
                                                            Toast.makeText(self,"捕捉成功",Toast.LENGTH_SHORT).show();
                                                            self.save();
                                                        }
                                                        else {
                                                            Toast.makeText(self,"缺少道具"+ str,Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }).show();
                                            }
                                            else {
                                                Toast.makeText(self,"宠物仓库已满！",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(self,"无法捕捉",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            // Cleared on every release, hit or miss, so the next tap needs a fresh
                            // press.
                            catchClick.isTouch = false;
                        }break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_HOVER_EXIT:
                        {
                            // A cancelled gesture drops the pressed state without trying a catch.
                            catchClick.isTouch = false;
                        }break;
                    }
                }
            }
            invalidate();
            return true;
        });
    }
    /**
     * Returns true as soon as any owned item has one of the four ring ids 300 to 303; the nested
     * checks just skip every other id.
     */
    public boolean hasBall(){
        for (SaveItem saveItem:GameData.playerSave.items){
            if (saveItem.id.getValue() != 300){
                if (saveItem.id.getValue() != 301){
                    if (saveItem.id.getValue() != 302){
                        if (saveItem.id.getValue() != 303){
                            continue;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are fractions of the screen width: cells are 0.25 apart across and 0.04 apart
        // down, with a 0.0125 margin per cell.
        float ts = self.width*0.028f;
        float unitW = self.width*0.05f/4,xS = self.width*0.25f,yS = self.width*0.04f;
        textPaint.setTextSize(ts);
        textPaint.setStrokeWidth(ts*0.045f);
        int i = 0;
        for (BattleSprite sprite:sprites){
            if (sprite.team.getValue() == 1){
                // The name for cell i sits in column i%3 and row i/3, centred on a point 0.08 of
                // the width into its column.
                float x = (i%3)*xS+unitW*(i%3+1)+self.width*0.08f-textPaint.measureText(sprite.name)/2;
                float y = (i/3)*yS+unitW*(i/3+1)+ts*0.88f;
                {
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setColor(GameData.abilityColor[sprite.quality.getValue()]);
                    canvas.drawText(sprite.name,x,y,textPaint);
                    textPaint.setStyle(Paint.Style.STROKE);
                    textPaint.setColor(Color.BLACK);
                    canvas.drawText(sprite.name,x,y,textPaint);
                }
                // Uses `i` as the slot index, counting team-1 sprites in the same order as the
                // constructor, so the sprite list must not change between the two.
                if (!catchClicks[i].isCatch){
                    // position of the catch button as a fraction of the screen width
                    float x1 = (i%3+1)*0.05f/4+(i%3)*0.25f+0.17f;
                    // For i = 4, column 1 and row 1 give x1 = 0.025 + 0.25 + 0.17 = 0.445 and y1 =
                    // 0.025 + 0.04 = 0.065 of the width.
                    float y1 = (i/3+1)*0.05f/4+(i/3)*0.04f;
                    Function.drawTagBar(self,canvas,paint,0.072f,0.036f,x1,y1,"捕捉",catchClicks[i].isTouch);
                    catchClicks[i].rect.left = self.width*x1;catchClicks[i].rect.top = self.width*y1;
                    // The hit rect is 0.072 of the width across and `yS` (0.04) tall, slightly
                    // taller than the 0.036-high bar that is drawn.
                    catchClicks[i].rect.right = catchClicks[i].rect.left+self.width*0.072f;catchClicks[i].rect.bottom = catchClicks[i].rect.top+yS;
                }
                i ++;
            }

        }
    }

}
