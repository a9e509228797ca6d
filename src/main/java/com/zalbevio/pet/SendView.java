/*
 * Draws the consignment summary from the save: the sales left today and the time of the last
 * listing, followed by fixed rule lines. update() caches both strings from GameData.playerSave and
 * invalidates, and onDraw only paints them, so a change in the save shows only after update()
 * runs. The constructor calls update() once and does not keep the views argument.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Top panel of 物品寄售: the sales left today and the player's last listing. The goods list
 * (views[1]) calls update() after each listing.
 */
public class SendView extends View {
    MainActivity self;
    Paint paint = new Paint();
    String saleText, timeText;

    SendView(MainActivity self, View[] views) {
        super(self.getBaseContext());
        this.self = self;
        paint.setTypeface(GameData.font);
        update();
    }

    void update() {
        // saleNum is null until the server's login or registration answers.
        EncodeInt saleNum = GameData.playerSave.saleNum;
        saleText = "本日剩余寄售次数：" + (saleNum == null ? "--" : saleNum.getValue());
        // saleTime is the last listing's time in seconds, plus 3.
        int saleTime = GameData.playerSave.saleTime;
        timeText = "最近寄售：" + (saleTime == 0 ? "无"
                : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date((saleTime - 3) * 1000L)));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tagged header bar above the text.
        Function.drawTagBar(self, canvas, paint, 0.3f, 0.06f, 0.25f, 0.02f, "寄售信息");
        float ts = self.width * 0.04f, x = self.width * 0.04f;
        paint.setTextSize(ts);
        // The count is outlined in orange, the other lines are plain black.
        Function.drawOutlineText(canvas, paint, saleText, x, self.width * 0.14f, 0xffff6400);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(timeText, x, self.width * 0.20f, paint);
        // The three rule notes use 0.8 of the main text size.
        paint.setTextSize(ts * 0.8f);
        canvas.drawText("*只有天阶橙色且未强化的装备可以寄售", x, self.width * 0.28f, paint);
        canvas.drawText("*物品售出后，所得金钱将通过邮件发放", x, self.width * 0.335f, paint);
        canvas.drawText("*三日内未售出的物品将通过邮件退回", x, self.width * 0.39f, paint);
    }
}
