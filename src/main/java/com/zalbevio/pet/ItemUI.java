/*
 * Draws the detail card of one saved item and lets the user lock or rename it. onDraw picks a
 * layout by item type: types below 5 show level, slot, score, catalogue attributes, extra affixes
 * and then either suit bonuses or special-skill text; type 5 shows a material description; any
 * other type shows a description and its effects. The lock and rename tags drawn at fixed
 * fractions of self.width are hit-tested by the touch listener, which records a press in lockClick
 * or nameClick and acts only when the release lands on the same tag. Renaming opens a dialog whose
 * confirm button writes the name and calls self.save(). When pet is non-null it supplies how many
 * pieces of the item's suit are worn.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

//物品详情控件
public class ItemUI extends View {
    MainActivity self;
    SaveItem saveItem;

    Paint paint = new Paint(), textPaint = new Paint();
    boolean lockClick, nameClick;  //锁定、改名标签的按下标志

    /**
     * May be null; the suit piece count then shows 0.
     */
    SavePet pet;

    /**
     * Indexed by getType() in the equipment branch of onDraw, so equipment types run from 0 to 4.
     */
    String[] typeTexts = {"武器", "衣服", "头顶", "下装", "饰品"};

    public ItemUI(MainActivity self, SaveItem item, SavePet savePet) {
        super(self.getBaseContext());
        this.self = self;
        this.saveItem = item;
        this.pet = savePet;
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //按下标签事件
                        if ((event.getY() > self.width * 0.17f) && (event.getY() < self.width * 0.22f)) {
                            // These bands use the same numbers as the lock and rename tags drawn
                            // in onDraw: 0.32 + 0.12 = 0.44, 0.46 + 0.12 = 0.58 and 0.17 + 0.05 =
                            // 0.22, all fractions of self.width.
                            if (event.getX() > self.width * 0.32f && event.getX() < self.width * 0.44f)
                                lockClick = true;
                            else if (event.getX() > self.width * 0.46f && event.getX() < self.width * 0.58f)
                                nameClick = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //释放标签事件
                        if ((event.getY() > self.width * 0.17f) && (event.getY() < self.width * 0.22f)) {
                            //切换锁定
                            if (lockClick && event.getX() > self.width * 0.32f && event.getX() < self.width * 0.44f)
                                item.lock = !item.lock;
                                //重命名
                            else if (nameClick && event.getX() > self.width * 0.46f && event.getX() < self.width * 0.58f) {
                                // The dialog is shown before its content exists; the layout built
                                // below is attached with setContentView as the last step of this
                                // branch.
                                ShowMenu showMenu = new ShowMenu(self);
                                showMenu.show();
                                // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for
                                // the EditText in this dialog window.
                                showMenu.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                showMenu.setDialogSizewithWidth(0.6, 0.3);
                                LinearLayout layout = new LinearLayout(self.getBaseContext());
                                layout.setOrientation(LinearLayout.VERTICAL);
                                TextView textView = new TextView(self.getBaseContext());
                                layout.addView(textView);
                                self.setLW(textView, 0.6f, 0.08f, 0f, 0);
                                textView.setGravity(Gravity.CENTER);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.04f);
                                textView.setTypeface(GameData.font);
                                textView.setTextColor(Color.BLACK);
                                textView.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.006f, 0xff8d6e63));
                                textView.setText("装备改名");
                                EditText editText = new EditText(self);
                                layout.addView(editText);
                                self.setLW(editText, 0.6f, 0.06f, 0f, 0.02f);
                                editText.setBackground(null);
                                editText.setPadding(0, 0, 0, 0);
                                editText.setTypeface(GameData.font);
                                editText.setHint("请输入装备名字");
                                //按钮
                                LinearLayout layout1 = new LinearLayout(self.getBaseContext());
                                layout.addView(layout1);
                                self.setLW(layout1, 0.6f, 0.08f, 0f, 0.06f);
                                //确定
                                TextView button = new TextView(self.getBaseContext());
                                layout1.addView(button);
                                self.setLW(button, 0.12f, 0.05f, 0.02f, 0);
                                button.setGravity(Gravity.CENTER);
                                button.setTypeface(GameData.font);
                                button.setTextColor(Color.BLACK);
                                button.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
                                button.setText("确定");
                                button.setOnTouchListener(new ButtonOnTouch());
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMenu.dialog.dismiss();
                                        // An empty entry stores null rather than an empty string;
                                        // in both cases the change is persisted with self.save()
                                        // and the card is redrawn.
                                        if (editText.getText().toString() != null && !editText.getText().toString().equals(""))
                                            item.name = editText.getText().toString();
                                        else
                                            item.name = null;
                                        self.save();
                                        invalidate();
                                    }
                                });
                                //关闭
                                button = new TextView(self.getBaseContext());
                                layout1.addView(button);
                                self.setLW(button, 0.12f, 0.05f, 0.32f, 0);
                                button.setGravity(Gravity.CENTER);
                                button.setTypeface(GameData.font);
                                button.setTextColor(Color.BLACK);
                                button.setBackground(GameData.getTAGDrawable(self, 0.02f, 0.004f, 0xff8d6e63));
                                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width * 0.032f);
                                button.setText("关闭");
                                button.setOnTouchListener(new ButtonOnTouch());
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showMenu.dialog.dismiss();
                                    }
                                });
                                showMenu.dialog.setContentView(layout);
                            }
                        }
                        // Both flags are cleared on every release, hit or miss, so a press that
                        // ends elsewhere cannot trigger a later action.
                        lockClick = false;
                        nameClick = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        lockClick = false;
                        nameClick = false;
                        break;
                }
                // Redraws after every event so the tags reflect lockClick and nameClick, which
                // onDraw passes to drawTagBar.
                invalidate();
                return true;
            }
        });
    }

    /**
     * Draws text in up to three lines, estimating characters per line as the available width
     * divided by textSize; the first line starts at x, later lines at 0.02 of self.width, each 1.2
     * text sizes lower.
     */
    public void drawInfo(Canvas canvas, String text, float textSize, float x, float y) {
        //描述文本，字符高度，描述文本左边距，描述文本起始底边距
        float width = getWidth() - self.width * 0.04f;
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTypeface(GameData.font);
        textPaint.setTextSize(textSize);
        if (textPaint.measureText(text) > width) {
            // Example: width 300 and textSize 20 give tl 15; a 40-character text has (40 - 15) *
            // 20 = 500 > 300, so it splits at 15 and 30 and the third line takes characters 30 to
            // 39.
            int tl = (int) (width / textSize);
            canvas.drawText(text.substring(0, tl), x, y, textPaint);
            // Passing this test means length - tl exceeds width / textSize, which is at least tl,
            // so length exceeds 2 * tl and substring(tl, tl + tl) stays in range; the third line
            // is never wrapped further.
            if ((text.length() - tl) * textSize > width){
                canvas.drawText(text.substring(tl, tl + tl), self.width * 0.02f, y + textSize * 1.2f, textPaint);
                canvas.drawText(text.substring(tl + tl), self.width * 0.02f, y + textSize * 1.2f + textSize * 1.2f, textPaint);
            }else
                canvas.drawText(text.substring(tl), self.width * 0.02f, y + textSize * 1.2f, textPaint);
        } else
            canvas.drawText(text, x, y, textPaint);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // top doubles as the title text size (0.05 of self.width), and bottom becomes the title
        // baseline, 0.01 + 0.8 * 0.05 = 0.05 of self.width.
        float top = self.width * 0.05f, left = self.width * 0.02f;
        float bottom = self.width * 0.01f;
        bottom += top * 0.8f;
        String text = saveItem.getText();
        if (saveItem.lock)
            text += "[锁]";
        textPaint.setTextSize(top);
        textPaint.setTypeface(GameData.font);
        textPaint.setColor(saveItem.getTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        // The title is drawn twice: filled in the item's colour, then stroked in black over the
        // same glyphs to outline them.
        canvas.drawText(text, left, bottom, textPaint);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(top * 0.045f);
        canvas.drawText(text, left, bottom, textPaint);
        // Fill style at 0.036 of self.width applies to all following text until a branch changes
        // the size.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(self.width * 0.036f);
        // Equipment branch, types 0 to 4; the wear level shown is (getLevel() + 1) * 20, so level
        // 2 reads as 60.
        if (saveItem.getType() < 5) {
            //属性标签显示
            canvas.drawText("佩戴等级：" + (saveItem.getLevel() + 1) * 20 + "级", self.width * 0.02f, bottom + self.width * 0.05f, textPaint);
            canvas.drawText("装备部位：" + typeTexts[saveItem.getType()], self.width * 0.02f, bottom + self.width * 0.1f, textPaint);
            // The score is right-aligned: its x is the view width minus a 0.02 margin minus the
            // measured text width, at the smaller 0.025 size set next.
            text = "评分：" + saveItem.getPoint();
            textPaint.setTextSize(self.width * 0.025f);
            canvas.drawText(text, getWidth() - self.width * 0.02f - textPaint.measureText(text), bottom + top * 0.14f, textPaint);
            Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.17f, "主属性");
            Function.drawTagBar(self, canvas, paint, 0.12f, 0.05f, 0.32f, 0.17f, "锁定", lockClick);
            Function.drawTagBar(self, canvas, paint, 0.12f, 0.05f, 0.46f, 0.17f, "改名", nameClick);
            // Main attribute rows start just below the tag row at 0.23 of self.width and advance
            // by 1.2 text sizes.
            top = self.width * 0.23f + textPaint.getTextSize() * 0.8f;
            for (EncodeInt[] attribute : GameData.items[saveItem.id.getValue()].attribute) {
                // attribute[0] is the attribute id and attribute[2] its base value, scaled by getStrong()
                // and truncated to int.
                canvas.drawText(GameData.getAttributeText(attribute[0].getValue(), (int) (attribute[2].getValue() * saveItem.getStrong())), left, top, textPaint);
                top += textPaint.getTextSize() * 1.2f;
            }
            Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.35f, "附加词条");
            top = self.width * 0.41f + textPaint.getTextSize() * 0.8f;
            left = self.width * 0.02f;
            for (EncodeInt[] attribute : saveItem.attribute) {
                // attribute[1] is a percentage of the attribute's base value. A base of 200, strength
                // 1.5 and attribute[1] of 40 give 200*1.5*0.4 = 120.
                canvas.drawText(GameData.getAttributeText(attribute[0].getValue(), (int) (GameData.attributeValues[attribute[0].getValue()] * saveItem.getStrong() * attribute[1].getValue() * 0.01f)), left, top, textPaint);
                top += textPaint.getTextSize() * 1.2f;
            }
            //套装或特技
            top = self.width * 0.68f;
            // A suit takes priority; the special-skill text is shown only for items that have no
            // suit.
            if (GameData.items[saveItem.id.getValue()].suit != null) {
                Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.60f, "套装属性");
                Suit suit = GameData.suits[GameData.items[saveItem.id.getValue()].suit.getValue()];
                PlayerSave.SuitLevel suitLevel = GameData.playerSave.getSuitLevel(suit.id.getValue());
                // num is the number of this suit's pieces the pet wears, shown against
                // suit.getMax(); with no pet, every tier whose need is above 0 reads as inactive.
                int num = pet == null ? 0 : pet.getSuitNumber(suit.id.getValue());
                text = suit.name + "[" + num + "/" + suit.getMax() + "]";
                // Below level 2 the experience is shown against 500 at level 0 and 1000 at level
                // 1, so level 0 with 120 exp reads lv1(120/500); level 2 and above get the fixed
                // max-level suffix instead.
                if (suitLevel != null) {
                    if (suitLevel.lv.getValue() < 2)
                        text += "lv" + (suitLevel.lv.getValue() + 1) + "(" + suitLevel.exp.getValue() + "/" + (suitLevel.lv.getValue() == 0 ? 500 : 1000) + ")";
                    else
                        text += "lv" + (suitLevel.lv.getValue() + 1) + "[已满级]";
                }
                canvas.drawText(text, left, top, textPaint);
                top += textPaint.getTextSize() * 1.2f;
                left = self.width * 0.02f;
                for (Suit.Data data : suit.data) {
                    // With no saved suit level every tier is listed; otherwise only tiers whose
                    // level equals the current one.
                    if ((suitLevel == null) || (suitLevel.lv.getValue() == data.level.getValue())) {
                        // Tiers the pet meets (num at least need) are drawn black and the rest
                        // grey, and the same test picks the activated or inactive suffix.
                        if (num >= data.need.getValue())
                            textPaint.setColor(Color.BLACK);
                        else
                            textPaint.setColor(0xff808080);
                        canvas.drawText(data.getNameText() + (num >= data.need.getValue() ? "[已激活]" : "[未激活]"), left, top, textPaint);
                        text = "套装评分+" + data.point.getValue();
                        // The tier's suit score is right-aligned on the name line with a 0.06
                        // margin.
                        canvas.drawText(text, getWidth() - self.width * 0.06f - textPaint.measureText(text), top, textPaint);
                        top += textPaint.getTextSize() * 1.2f;
                        left = self.width * 0.02f;
                        // Tier attributes share one line, each followed by a gap one text size
                        // wide; a long list is not wrapped.
                        for (EncodeInt[] encodeInts : data.attribute) {
                            String txtEx = GameData.getAttributeText(encodeInts[0].getValue(), encodeInts[2].getValue());
                            canvas.drawText(txtEx, left, top, textPaint);
                            left += textPaint.measureText(txtEx) + textPaint.getTextSize();
                        }
                        left = self.width * 0.02f;
                        top += textPaint.getTextSize() * 1.2f;
                    }
                }
            } else if (GameData.items[saveItem.id.getValue()].special != null) {
                Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.60f, "特技");
                text = saveItem.getSpecialInfo();
                float textWidth = getWidth() - self.width * 0.04f;
                int tl = 0;
                // Greedy character wrap: once the text from tl through i reaches textWidth,
                // characters tl to i - 1 are drawn and i starts the next line, 1.1 text sizes
                // lower.
                for (int i = 0; i < text.length(); i++) {
                    if (textPaint.measureText(text.substring(tl, i + 1)) >= textWidth) {
                        canvas.drawText(text.substring(tl, i), left, top, textPaint);
                        top += textPaint.getTextSize() * 1.1f;
                        tl = i;
                    }
                }
                // Draws the remaining partial line left after the loop.
                if (tl < text.length()) {
                    canvas.drawText(text.substring(tl), left, top, textPaint);
                    top += textPaint.getTextSize();
                }
            }
        } else if (saveItem.getType() == 5) {
            //材料绘制
            canvas.drawText("物品类型：材料", self.width * 0.02f, bottom + self.width * 0.05f, textPaint);
            Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.13f, "物品介绍");
            // The text size is still 0.036 here, so the description baseline is 0.19 + 0.036 =
            // 0.226 of self.width; drawInfo then switches textPaint to 0.028.
            drawInfo(canvas, saveItem.getInfo(), self.width * 0.028f, self.width * 0.02f, self.width * 0.19f + textPaint.getTextSize());
        } else {
            //消耗品绘制
            canvas.drawText("物品类型：消耗品", self.width * 0.02f, bottom + self.width * 0.05f, textPaint);
            Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.13f, "物品介绍");
            drawInfo(canvas, saveItem.getInfo(), self.width * 0.028f, self.width * 0.02f, self.width * 0.19f + textPaint.getTextSize());
            Function.drawTagBar(self, canvas, paint, 0.20f, 0.05f, 0.02f, 0.30f, "物品效果");
            // top still holds 0.05 of self.width from the start of onDraw, so the effects begin at
            // 0.40 of self.width.
            top = self.width * 0.35f + top;
            left = self.width * 0.02f;
            textPaint.setTextSize(self.width * 0.028f);
            // A consumable may have no attribute array; the effect rows are then skipped.
            if (GameData.items[saveItem.id.getValue()].attribute != null) {
                for (EncodeInt[] attribute : GameData.items[saveItem.id.getValue()].attribute) {
                    canvas.drawText(GameData.getAttributeText(attribute[0].getValue(), (int) (attribute[2].getValue() * saveItem.getStrong())), left, top, textPaint);
                    top += textPaint.getTextSize() * 1.2f;
                }
            }
        }
    }
}
