/*
 * Shows the player's server mail and takes it into the save. The mail is loaded on construction
 * and again after every 领取. Server replies arrive through a callback and are moved to the UI
 * thread before they touch the view or the save. update keeps the first five mails and works out
 * their rects. onDraw draws those rows, and the touch listener hit-tests their 领取 buttons.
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

/**
 * The player's mail on the server, 0.8 x 0.97 screen widths: the money of a sold listing, or an
 * item that came back unsold. Five mails show at a time; 领取 takes one into the save.
 */
public class EmailListView extends View {
    MainActivity self;
    Paint paint = new Paint(), textPaint = new Paint();
    ArrayList<MailDraw> mailDraws = new ArrayList<>();
    int total;
    /**
     * This is false from a load request until its list arrives. Drawing and taking both check it.
     */
    boolean isFinish;

    EmailListView(MainActivity self) {
        super(self.getBaseContext());
        this.self = self;
        paint.setTypeface(GameData.font);
        textPaint.setTypeface(GameData.font);
        // Until the first reply, the view shows 邮件加载中.
        load();
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    for (MailDraw m : mailDraws) {
                        if (m.rectF.contains(event.getX(), event.getY())) m.isClick = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    for (MailDraw m : mailDraws) {
                        // isFinish blocks taking while a reload is running, so a row from the old
                        // list cannot be taken twice.
                        if (m.isClick && isFinish && m.rectF.contains(event.getX(), event.getY())) take(m.mail);
                        m.isClick = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (MailDraw m : mailDraws) m.isClick = false;
                    break;
            }
            invalidate();
            return true;
        });
    }

    void load() {
        isFinish = false;
        Function.HttpContent(Function.server + "/zalbevio/selectEmail.php?", new String[]{"user"},
                new String[]{GameData.playerSave.user}, s -> {
                    self.runOnUiThread(() -> {
                        // Anything but a list, such as 网络连接失败, is only shown.
                        if (s.startsWith("[")) {
                            // Gson turns the JSON array into Mail objects.
                            update(GameData.gson.fromJson(s, Mail[].class));
                            isFinish = true;
                            invalidate();
                        } else {
                            Toast.makeText(self, s, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return false;
                });
    }

    // The server answers the mail it gave up, or "2" when it has no such mail.
    void take(Mail mail) {
        Function.HttpContent(Function.server + "/zalbevio/getEmail.php?", new String[]{"user", "id"},
                new String[]{GameData.playerSave.user, String.valueOf(mail.id)}, s -> {
                    self.runOnUiThread(() -> {
                        if (s.startsWith("{")) {
                            Mail got = GameData.gson.fromJson(s, Mail.class);
                            // A mail with no att is money. Otherwise the item is rebuilt from its
                            // id and att, read as int[][].
                            if (got.att == null) {
                                GameData.playerSave.money.add(got.money);
                                Toast.makeText(self, "领取成功", Toast.LENGTH_SHORT).show();
                            } else {
                                SaveItem item = new SaveItem(got.item, GameData.gson.fromJson(got.att, int[][].class));
                                // The item goes into the save before the dialog opens, since
                                // AddItemDialog expects items already added.
                                GameData.playerSave.addItem(item);
                                ArrayList<SaveItem> items = new ArrayList<>();
                                items.add(item);
                                new AddItemDialog(self, items).show();
                            }
                            // The save is written and the role layout redrawn, so the new money or
                            // item shows at once.
                            self.save();
                            Home.roleLayout.invalidate();
                        } else {
                            // Any other reply is shown as it is, except "2", which reads as
                            // 该邮件不存在！.
                            new ToastDialog(self, 0.4f, 0.6f, 0.08f, "提示", s.equals("2") ? "该邮件不存在！" : s, null).show();
                        }
                        // The list reloads after both success and failure, so it matches the
                        // server again.
                        load();
                    });
                    return false;
                });
    }

    // Rows 0.15 high and 0.01 apart; 领取 sits at the right end of its row.
    void update(Mail[] mails) {
        mailDraws.clear();
        total = mails.length;
        // Only the first five become rows. total keeps the full count for the footer.
        for (int i = 0; i < Math.min(mails.length, 5); i++) {
            MailDraw m = new MailDraw();
            m.mail = mails[i];
            // Row i runs from 0.02 + 0.16i to 0.17 + 0.16i, so row 4 spans 0.66 to 0.81.
            m.rect.set(self.width * 0.02f, self.width * (0.02f + i * 0.16f), self.width * 0.78f, self.width * (0.17f + i * 0.16f));
            // The 领取 button is 0.14 wide and 0.05 tall, starting 0.05 below the row's top.
            m.rectF.set(self.width * 0.62f, m.rect.top + self.width * 0.05f, self.width * 0.76f, m.rect.top + self.width * 0.1f);
            if (m.mail.att != null) {
                m.itemDraw = new ItemDraw();
                m.itemDraw.item = new SaveItem(m.mail.item, GameData.gson.fromJson(m.mail.att, int[][].class));
                // The item cell is inset 0.01 at the left of the row and is 0.13 wide.
                m.itemDraw.rectF.set(m.rect.left + self.width * 0.01f, m.rect.top + self.width * 0.01f,
                        m.rect.left + self.width * 0.14f, m.rect.bottom - self.width * 0.01f);
            }
            mailDraws.add(m);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ts = self.width * 0.035f;
        paint.setTextSize(ts);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // The loading and empty messages are centred on 0.4, the middle of the 0.8-wide view.
        if (!isFinish || mailDraws.isEmpty()) {
            String s = isFinish ? "暂无邮件" : "邮件加载中...";
            canvas.drawText(s, self.width * 0.4f - paint.measureText(s) / 2, self.width * 0.4f, paint);
            return;
        }
        for (MailDraw m : mailDraws) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(self.width * 0.004f);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(m.rect, self.width * 0.012f, self.width * 0.012f, paint);
            float x = m.rect.left + self.width * 0.16f, y = m.rect.top + self.width * 0.065f;
            String title = m.itemDraw == null ? "寄售收入" : "寄售物品退回";
            // The title is outlined in orange, then the content follows on the line below.
            paint.setTextSize(ts);
            Function.drawOutlineText(canvas, paint, title, x, y, 0xffff6400);
            paint.setStyle(Paint.Style.FILL);
            if (m.itemDraw == null) {
                canvas.drawText("金钱：", x, y + ts * 1.6f, paint);
                // The amount starts three text sizes after the label, just past 金钱：.
                Function.DrawMoneyText(canvas, paint, textPaint, ts, x + ts * 3, y + ts * 1.6f, m.mail.money);
            } else {
                canvas.drawText("未售出，已退回", x, y + ts * 1.6f, paint);
                m.itemDraw.drawItem(canvas, paint);
            }
            Function.drawTagBar(self, canvas, paint, 0.14f, 0.05f, 0.62f, m.rectF.top / self.width, "领取", m.isClick);
        }
        paint.setTextSize(ts);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        String s = "共" + total + "封邮件";
        // The footer counts every mail, including those past the first five.
        canvas.drawText(s, self.width * 0.4f - paint.measureText(s) / 2, self.width * 0.9f, paint);
    }

    static class Mail {
        int id;
        int money;
        int item;
        /**
         * This holds the JSON text of the item's int[][] attributes. It is null for a money mail.
         */
        String att;
    }

    // rectF is the 领取 button, rect the whole row.
    static class MailDraw extends TextClick {
        RectF rect = new RectF();
        Mail mail;
        ItemDraw itemDraw;
    }
}
