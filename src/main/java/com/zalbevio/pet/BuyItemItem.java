/*
 * Shows one market listing grid for an item id as a two-column set of cells and lets the player
 * buy from it. The constructor first builds `len` placeholder cells with `update()`. It then asks
 * the server for the listings and, on the UI thread, replaces them with `update(Result[])`. The
 * cells are the only data that drawing and touch handling share. A tap on a cell opens a detail
 * dialog whose buy button posts a purchase, applies the returned balance and items to
 * `GameData.playerSave`, refetches the listings and saves.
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

public class BuyItemItem extends View {
    /**
     * Cells in display order; both `update` methods rebuild this list, and `onDraw` and the touch
     * listener walk it, so it must only be changed on the UI thread.
     */
    ArrayList<SaleDraw> saleDraws = new ArrayList<>();
    /**
     * `height` is the pixel height the grid needs, written by the `update` methods and reported by
     * `onMeasure`.
     */
    int len, height;
    Paint paint = new Paint(),textPaint = new Paint();
    MainActivity self;
    int id;
    /**
     * Stays false until the first listing response has been applied, so releases on placeholder
     * cells never open the purchase dialog.
     */
    boolean isFinish;
    public BuyItemItem(MainActivity self,int id,int len){
        super(self.getBaseContext());
        {
            paint.setTypeface(GameData.font);
            textPaint.setTypeface(GameData.font);
        }
        this.self = self;
        this.id = id;
        this.len = len;
        // Builds placeholder cells at once so the view has a height and something to draw before
        // the network reply arrives.
        update();
        // The callback runs off the UI thread, so parsing, rebuilding `saleDraws` and invalidating
        // are posted to the UI thread together.
        Function.HttpContent(Function.server+"/pet/selectMarket.php?", new String[]{"id","state"}, new String[]{id+"","0"}, new HttpCallback() {
            @Override
            public boolean call(String s) {
                self.runOnUiThread(()->{
                    Result[] resultArr = GameData.gson.fromJson(s,Result[].class);
                    update(resultArr);
                    invalidate();
                    isFinish = true;
                });
                return false;
            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    {
                        // Every cell under the finger is marked pressed; cells never overlap, so
                        // at most one is marked.
                        for (SaleDraw saleDraw:saleDraws){
                            if (saleDraw.rect.contains(event.getX(),event.getY())){
                                saleDraw.isClick = true;
                            }
                        }
                    }break;
                    case MotionEvent.ACTION_UP:
                    {
                        for (SaleDraw saleDraw:saleDraws){
                            // A purchase needs the listings loaded, the cell pressed on
                            // ACTION_DOWN, and the release still inside that cell, so dragging off
                            // a cell cancels it.
                            if (isFinish && saleDraw.isClick){
                                if (saleDraw.rect.contains(event.getX(),event.getY())){
                                    SaveItem item = saleDraw.item;
                                    ShowMenu menu = new ShowMenu(self);
                                    menu.show();
                                    // Items with type below 5 get a taller dialog (height factor
                                    // 1.05 against 0.77) because their `ItemUI` below is given
                                    // 0.84 of the height rather than 0.5.
                                    menu.setDialogSizewithWidth(0.6,item.getType()<5?1.05:0.77);
                                    LinearLayout linearLayout = new LinearLayout(self.getBaseContext());
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    {
                                        TextView title = new TextView(self.getBaseContext());
                                        linearLayout.addView(title);
                                        self.setLW(title, 0.6f, 0.08f, 0,0);
                                        title.setGravity(Gravity.CENTER);
                                        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width*0.04f);
                                        title.setTypeface(GameData.font);
                                        title.setTextColor(Color.BLACK);
                                        title.setBackground(GameData.getTAGDrawable(self,0.02f,0.006f,0xff8d6e63));
                                        title.setText("物品信息");
                                    }
                                    {
                                        ItemUI itemUI = new ItemUI(self,item,null);
                                        linearLayout.addView(itemUI);
                                        self.setLW(itemUI,0.6f, item.getType()<5?0.84f:0.5f,0,0);
                                    }
                                    PriceView priceView = new PriceView(self,saleDraw.price.getValue());
                                    linearLayout.addView(priceView);
                                    self.setLW(priceView,0.58f,0.05f,0.01f,0);
                                    float h = 0;
                                    SelectBarView selectBarView = null;
                                    // Only types above 4 can be bought in a chosen quantity; the
                                    // quantity bar is added when more than one unit is listed and
                                    // is linked to `priceView` so it can update the shown total.
                                    if (item.getType()>4){
                                        if (item.number.getValue() > 1){
                                            selectBarView = new SelectBarView(self,item.number.getValue());
                                            linearLayout.addView(selectBarView);
                                            self.setLW(selectBarView,0.58f,0.06f,0.01f,0);
                                            selectBarView.priceView = priceView;
                                        }
                                        else {
                                            // With a single unit there is no bar, so its 0.06
                                            // height is added to the buttons' top margin to keep
                                            // the dialog layout the same.
                                            h = 0.06f;
                                        }
                                    }
                                    {
                                        LinearLayout linearLayout1 = new LinearLayout(self.getBaseContext());
                                        linearLayout.addView(linearLayout1);
                                        {
                                            TextView buy = new TextView(self.getBaseContext());
                                            linearLayout1.addView(buy);
                                            // `h` is 0 except in the single-unit case, where it
                                            // moves this row down by the missing bar's height.
                                            self.setLW(buy,0.12f,0.05f,0.02f,0.01f+h);
                                            buy.setGravity(Gravity.CENTER);
                                            buy.setTypeface(GameData.font);
                                            buy.setTextColor(Color.BLACK);
                                            buy.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width*0.036f);
                                            buy.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
                                            buy.setText("购买");
                                            buy.setOnTouchListener(new ButtonOnTouch());
                                            // A final copy is needed because the click listener
                                            // captures it; null means one unit is bought.
                                            SelectBarView finalSelectBarView = selectBarView;
                                            buy.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    int money = GameData.playerSave.money.getValue();
                                                    int price = saleDraw.price.getValue();
                                                    // The dialog is closed before the request, so the
                                                    // response is always reported in a fresh dialog or
                                                    // toast.
                                                    menu.dialog.dismiss();
                                                    // Sends the listing `uid`, the user, the quantity (1
                                                    // without a bar), the current money, and a clock
                                                    // value that integer division by 288000 keeps
                                                    // constant within each 288000 ms window before it is
                                                    // multiplied by 128.
                                                    Function.HttpContent(Function.server+"/pet/buyItem.php?",
                                                            new String[]{"id","user","num","money","yan"},
                                                            new String[]{saleDraw.uid+"", GameData.playerSave.user,finalSelectBarView==null?"1":finalSelectBarView.getNumber()+"", GameData.playerSave.money.getValue()+"",(System.currentTimeMillis()/288000*128)+""}, new HttpCallback() {
                                                                @Override
                                                                public boolean call(String result) {
                                                                    self.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // The server answers with a status code: "0", "2",
                                                                            // "5" and "-1" each show a fixed notice, and
                                                                            // anything else is either a new balance or shown as
                                                                            // plain text.
                                                                            switch (result){
                                                                                case "0":{
                                                                                    new ToastDialog(self,0.4f,0.6f,0.08f,"提示","当日交易次数上限",null).show();
                                                                                }break;
                                                                                case "2":{
                                                                                    new ToastDialog(self,0.4f,0.6f,0.08f,"提示","货品数量不足",null).show();

                                                                                }break;
                                                                                case "5":{
                                                                                    new ToastDialog(self,0.4f,0.6f,0.08f,"提示","系统时间错误",null).show();
                                                                                }break;
                                                                                case "-1":{
                                                                                    new ToastDialog(self,0.4f,0.6f,0.08f,"提示","出现未知异常",null).show();
                                                                                }break;
                                                                                default:{
                                                                                    // A reply containing "￥" is read as the new balance
                                                                                    // with the symbol as its first character; for
                                                                                    // example "￥1500" sets money to 1500, and any other
                                                                                    // layout makes `parseInt` throw.
                                                                                    if(result.contains("￥")){
                                                                                        GameData.playerSave.money.set(Integer.parseInt(result.substring(1)));
                                                                                        // Types below 5 are added as the exact listed
                                                                                        // `SaveItem` with its attributes; other types are
                                                                                        // added as a plain stack of the bought quantity by
                                                                                        // id.
                                                                                        if (saleDraw.item.getType()<5){
                                                                                            GameData.playerSave.addItem(saleDraw.item);
                                                                                            ArrayList<SaveItem> items = new ArrayList<>();
                                                                                            items.add(saleDraw.item);
                                                                                            new AddItemDialog(self,items).show();
                                                                                        }
                                                                                        else {
                                                                                            SaveItem item = new SaveItem(saleDraw.item.id.getValue(),finalSelectBarView==null?1:finalSelectBarView.getNumber());
                                                                                            GameData.playerSave.addItem(saleDraw.item.id.getValue(),finalSelectBarView==null?1:finalSelectBarView.getNumber());
                                                                                            ArrayList<SaveItem> items = new ArrayList<>();
                                                                                            items.add(item);
                                                                                            AddItemDialog addItemDialog = new AddItemDialog(self,items);
                                                                                            // Only stackable purchases count against `buyNum`,
                                                                                            // one per purchase whatever the quantity.
                                                                                            GameData.playerSave.buyNum.add(-1);
                                                                                            addItemDialog.show();
                                                                                        }
                                                                                        // Refetches the listings so sold-out or reduced
                                                                                        // offers are shown; this repeats the constructor's
                                                                                        // request and UI-thread update.
                                                                                        Function.HttpContent(Function.server+"/pet/selectMarket.php?", new String[]{"id","state"}, new String[]{id+"","0"}, new HttpCallback() {
                                                                                            @Override
                                                                                            public boolean call(String s) {
                                                                                                self.runOnUiThread(()->{
                                                                                                    Result[] resultArr = GameData.gson.fromJson(s,Result[].class);
                                                                                                    update(resultArr);
                                                                                                    invalidate();
                                                                                                    isFinish = true;
                                                                                                });
                                                                                                return false;
                                                                                            }
                                                                                        });
                                                                                        // Runs straight after the refetch is sent, so the
                                                                                        // save holds the new balance and items without
                                                                                        // waiting for the listings.
                                                                                        self.save();
                                                                                    }
                                                                                    else {
                                                                                        // Any other reply is shown to the player as it came
                                                                                        // back.
                                                                                        new ToastDialog(self,0.4f,0.6f,0.08f,"提示",result,null).show();
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    });

                                                                    return false;
                                                                }
                                                            });
                                                }
                                            });
                                        }
                                        TextView close = new TextView(self.getBaseContext());
                                        linearLayout1.addView(close);
                                        // The 0.32 left margin puts the close button at the far
                                        // side of the same row as buy.
                                        self.setLW(close,0.12f,0.05f,0.32f,0.01f+h);
                                        close.setGravity(Gravity.CENTER);
                                        close.setTypeface(GameData.font);
                                        close.setTextColor(Color.BLACK);
                                        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, self.width*0.036f);
                                        close.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xff8d6e63));
                                        close.setText("关闭");
                                        close.setOnTouchListener(new ButtonOnTouch());
                                        close.setOnClickListener(v1 -> menu.dialog.dismiss());

                                    }
                                    // Set after the dialog is shown; until this line the dialog
                                    // has no content.
                                    menu.dialog.setContentView(linearLayout);
                                }
                                saleDraw.isClick = false;
                            }
                        }
                    }break;
                    // A cancelled or interrupted gesture clears every pressed mark so no cell
                    // stays highlighted.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_HOVER_EXIT:
                    case MotionEvent.ACTION_OUTSIDE:{
                        for (SaleDraw saleDraw:saleDraws){
                            saleDraw.isClick = false;
                        }
                    }
                }
                // Redraws after every event so the pressed highlight follows the finger; returning
                // true keeps the rest of the gesture coming to this listener.
                invalidate();
                return true;
            }
        });
    }
    /**
     * Builds `len` placeholder cells for the item id with price 999999 and `uid` 0; they draw like
     * real listings but cannot be bought while `isFinish` is false.
     */
    public void update(){
        saleDraws.clear();
        for (int i=0;i<len;i++){
            SaleDraw saleDraw = new SaleDraw(id,999999);
            // Cell i sits in column i%2 and row i/2, with 0.02 of the screen width between cells;
            // for i = 3 the cell spans x from 0.41 to 0.78 and y from 0.20 to 0.36 of the width.
            saleDraw.rect.left = self.width*0.02f*(i%2+1)+self.width*0.37f*(i%2);
            saleDraw.rect.top = self.width*0.02f*(i/2+1)+self.width*0.16f*(i/2);
            saleDraw.rect.right = saleDraw.rect.left+self.width*0.37f;
            saleDraw.rect.bottom = saleDraw.rect.top+self.width*0.16f;
            // The item square is inset 0.01 of the width at the left, top and bottom, is 0.14
            // wide, and holds the item name.
            saleDraw.itemRect.left = saleDraw.rect.left+self.width*0.01f;
            saleDraw.itemRect.top = saleDraw.rect.top+self.width*0.01f;
            saleDraw.itemRect.right = saleDraw.itemRect.left+self.width*0.14f;
            saleDraw.itemRect.bottom = saleDraw.rect.bottom-self.width*0.01f;
            // Overwritten on every pass, so the last cell decides the height (0.38 of the width
            // for i = 3); with no cells the earlier value stays.
            height = (int) (saleDraw.rect.bottom+self.width*0.04f/2);
            saleDraws.add(saleDraw);
        }
    }

    /**
     * Replaces the cells with one per server listing, using the same grid as `update()`; a null
     * array throws.
     */
    public void update(Result[] resultArr) {
        saleDraws.clear();
        for (int i=0;i< resultArr.length;i++){
            // Each listing's `att` is a JSON string of an int matrix that becomes the item's
            // attributes.
            int[][] ints = GameData.gson.fromJson(resultArr[i].att,int[][].class);
            SaveItem item = new SaveItem(resultArr[i].id,ints);
            SaleDraw saleDraw = new SaleDraw(item, resultArr[i].price, resultArr[i].uid);
            saleDraw.rect.left = self.width*0.02f*(i%2+1)+self.width*0.37f*(i%2);
            saleDraw.rect.top = self.width*0.02f*(i/2+1)+self.width*0.16f*(i/2);
            saleDraw.rect.right = saleDraw.rect.left+self.width*0.37f;
            saleDraw.rect.bottom = saleDraw.rect.top+self.width*0.16f;
            saleDraw.itemRect.left = saleDraw.rect.left+self.width*0.01f;
            saleDraw.itemRect.top = saleDraw.rect.top+self.width*0.01f;
            saleDraw.itemRect.right = saleDraw.itemRect.left+self.width*0.14f;
            saleDraw.itemRect.bottom = saleDraw.rect.bottom-self.width*0.01f;
            height = (int) (saleDraw.rect.bottom+self.width*0.04f/2);
            saleDraws.add(saleDraw);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the `height` from the last `update` call as the measured height, so a rebuild
        // needs `requestLayout` before a new height takes effect.
        super.onMeasure(widthMeasureSpec,height);
        setMeasuredDimension(widthMeasureSpec,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (SaleDraw saleDraw:saleDraws){
            saleDraw.draw(canvas,paint,textPaint);
        }
    }
    /**
     * One grid cell: the item on offer, its price, the listing `uid` sent when buying, its bounds,
     * and whether it is pressed.
     */
    static class SaleDraw{
        boolean isClick;
        RectF rect = new RectF();
        RectF itemRect = new RectF();
        SaveItem item;
        /**
         * The price is held in an `EncodeInt` and read back with `getValue()`.
         */
        EncodeInt price;
        int uid;
        /**
         * Placeholder cell that has only an item id and a price; `uid` keeps its default of 0.
         */
        SaleDraw(int id,int price){
            item = new SaveItem(id);
            this.price = new EncodeInt(price);
        }
        SaleDraw(SaveItem item,int price,int uid){
            this.item = item;
            this.price = new EncodeInt(price);
            this.uid = uid;
        }
        /**
         * Every size is taken from the item square's width `w`, so the cell scales with the
         * screen.
         */
        public void draw(Canvas canvas,Paint paint,Paint textPaint){
            float w = itemRect.right-itemRect.left;
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(w*0.03f);
                // A pressed cell has a half-transparent red border instead of black.
                if (!isClick){
                    paint.setColor(Color.BLACK);
                }
                else {
                    paint.setColor(0x80ff0000);
                }
                canvas.drawRoundRect(rect,w*0.08f,w*0.08f,paint);
                canvas.drawRoundRect(itemRect,w*0.08f,w*0.08f,paint);
            }
            {
                String str = item.getText();
                // The name is split into lines of at most 4 characters, and the size fits the
                // longest line in 80% of `w`; a 6-character name gives 0.2·w.
                float textSize = w/ Math.min(str.length(),4)*0.8f;
                paint.setTextSize(textSize);
                // `maxH` is the index of the last line; for 6 characters (5)/4 = 1, so there are
                // two lines, "first four" and "last two".
                int maxH = (str.length()-1)/4 ;
                // Starts `maxH`·0.6 text sizes above the square's middle, and lines are 1.2 text
                // sizes apart, so the block is centred vertically.
                float y = itemRect.top+w/2- maxH *0.6f*textSize;
                paint.setStrokeWidth(textSize*0.045f);

                for (int i=0;i<=maxH;i++){
                    String s = str.substring(i*4, Math.min((i + 1) * 4, str.length()));
                    float x = itemRect.left+w/2-paint.measureText(s)/2;
                    paint.setColor(0xffff6400);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(s,x,y,paint);

                    // Each line is filled in orange first and then drawn again as a black stroke
                    // to give an outline.
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawText(s,x,y,paint);
                    y += textSize*1.2f;
                }
            }
            {
                paint.setTextSize(w/7f);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                String s = "评分：" + item.getPoint();
                // The score is drawn right-aligned, 0.03·w inside the cell's right edge, one text
                // height below the square's top.
                canvas.drawText(s,rect.right-paint.measureText(s)-w*0.03f,itemRect.top+paint.getTextSize(),paint);
            }
            // The price label and the money amount after it share a baseline just above the bottom
            // of the item square.
            canvas.drawText("单价：",itemRect.right+w*0.03f,itemRect.bottom-paint.getTextSize()*0.2f,paint);
            {
                // The item's stack count is drawn right-aligned inside the lower right corner of
                // the item square.
                String str = item.number.getValue() + "";
                canvas.drawText(str,itemRect.right-w*0.1f-paint.measureText(str),itemRect.bottom-w*0.1f-paint.getTextSize()*0.2f,paint);
                Function.DrawMoneyText(canvas,paint,textPaint,w/6.5f,itemRect.right+w*0.03f+w/2.7f,itemRect.bottom-paint.getTextSize()*0.2f, price.getValue());
            }
        }
    }
    /**
     * One listing row read by Gson from the listing JSON by field name; `att` is itself JSON that
     * `update(Result[])` parses again.
     */
    static class Result{
        int id;
        String att;
        int price;
        int num;
        int uid;
    }

}
