/*
 * Shows a grid of sellable items, each cell with the item's name and stock count, and opens a
 * purchase dialog when a cell with stock is tapped. The constructor gathers the item ids and lays
 * out cells with update(), which uses a fixed count. It then asks the server for the real counts
 * and passes them to update(int[]), which also sets isFinish so purchases are allowed. The touch
 * listener tracks a press on each SaleDraw cell from finger-down to finger-up, and onDraw gives
 * every cell the one shared Paint. The height that update computes is what onMeasure reports.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SaleView extends View {
    MainActivity self;
    /**
     * Both update methods lay out cells only while this list is empty.
     */
    ArrayList<SaleItem> saleItems=new ArrayList<>();
    ArrayList<SaleDraw>saleDraws=new ArrayList<>();
    /**
     * Bottom edge of the last cell plus a 0.02·width margin, set by update. It stays 0 when idList
     * is empty.
     */
    int height;
    /**
     * Becomes true once the server's counts are applied. Until then a tap shows a loading toast
     * instead of the dialog.
     */
    boolean isFinish;
    /**
     * The order of ids here sets the order of the cells and the order of the counts expected back
     * from the server.
     */
    int []idList;
    /**
     * One Paint is shared by every cell, so each draw call sets style, colour, stroke and text
     * size again before using it.
     */
    Paint paint=new Paint();

    public SaleView(MainActivity self) {
        super(self.getBaseContext());
        this.self=self;
        paint.setTypeface(GameData.font);
        // Only level-3 items of the first five types can be sold
        ArrayList<EncodeInt>tmp=new ArrayList<>();
        for(Item x:GameData.items){
            if(x.type.getValue()<5&&x.level.getValue()==3){
                tmp.add(x.id);
            }
        }
        // Unwrapping to plain ints lets gson send the ids as a simple JSON number array under the
        // "data" parameter.
        idList=new int[tmp.size()];
        for(int i=0;i<tmp.size();++i){
            idList[i]=tmp.get(i).getValue();
        }
        // Cells are laid out at once with the fixed count, so the view has a height and something
        // to draw before the response arrives.
        update();
        // The reply is parsed as int[] and matched to idList by position, so it must hold at least
        // idList.length counts in the same order.
        Function.HttpContent(Function.server+"/pet/selectSaleNum.php?", new String[]{"data","state"}, new String[]{GameData.gson.toJson(idList),"0"}, s -> {
            // View changes are posted to the UI thread with runOnUiThread, because views may only
            // be changed there.
            self.runOnUiThread(()->{
                update(GameData.gson.fromJson(s,int[].class));
                invalidate();
            });
            return false;
        });

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // Every cell under the finger is marked pressed; update never lets cells
                        // overlap, so normally this is one cell.
                        for(SaleDraw x:saleDraws){
                            if(x.rect.contains(event.getX(),event.getY())){
                                x.isClick=true;
                            }
                        }
                    }break;
                    case MotionEvent.ACTION_UP:{
                        for(SaleDraw x:saleDraws){
                            // A dialog opens only when the press started and ended in the same
                            // cell and that cell's count is above zero, so cells with zero stock
                            // ignore taps.
                            if(x.isClick&&x.number>0&&x.rect.contains(event.getX(),event.getY())){
                                // This keeps a buyer from opening the dialog while cells still
                                // show the fixed count instead of server data.
                                if(isFinish){
                                    // The dialog content is a vertical LinearLayout with a title,
                                    // a scroll area holding BuyItemItem, and a row of two buttons.
                                    // It is attached with setContentView only after it is fully
                                    // built.
                                    ShowMenu showMenu=new ShowMenu(self);
                                    showMenu.show();
                                    showMenu.setDialogSizewithWidth(0.8,1);
                                    LinearLayout linearLayout=new LinearLayout(self.getBaseContext());
                                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                                    TextView textView=new TextView(self.getBaseContext());
                                    linearLayout.addView(textView);
                                    self.setLW(textView,0.8f,0.08f,0,0);
                                    textView.setTypeface(GameData.font);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.05f*self.width);
                                    textView.setTextColor(0xFF000000);
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                                    textView.setText("物品购买");
                                    ScrollView scrollView=new ScrollView(self);
                                    linearLayout.addView(scrollView);
                                    self.setLW(scrollView,0.8f,0.84f,0,0);
                                    // The purchase list starts from this cell's item id and stock
                                    // count.
                                    BuyItemItem buyItemItem=new BuyItemItem(self,x.id,x.number);
                                    scrollView.addView(buyItemItem);
                                    LinearLayout linearLayout1=new LinearLayout(self.getBaseContext());
                                    linearLayout.addView(linearLayout1);
                                    TextView textView1=new TextView(self.getBaseContext());
                                    linearLayout1.addView(textView1);
                                    self.setLW(textView1,0.2f,0.06f,0.02f,0.01f);
                                    textView1.setTypeface(GameData.font);
                                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036f*self.width);
                                    textView1.setTextColor(0xFF000000);
                                    textView1.setGravity(Gravity.CENTER);
                                    textView1.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                                    textView1.setText("刷新页面");
                                    textView1.setOnTouchListener(new ButtonOnTouch());
                                    textView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Refresh queries the market listings for the id held
                                            // by buyItemItem, parses the reply into Result[],
                                            // redraws the list and marks it finished.
                                            Function.HttpContent(Function.server+"/pet/selectMarket.php?", new String[]{"id","state"}, new String[]{String.valueOf(buyItemItem.id),"0"}, new HttpCallback() {
                                                @Override
                                                public boolean call(String s) {
                                                    self.runOnUiThread(()->{
                                                        BuyItemItem.Result[]results=GameData.gson.fromJson(s,BuyItemItem.Result[].class);
                                                        buyItemItem.update(results);
                                                        buyItemItem.invalidate();
                                                        buyItemItem.isFinish=true;
                                                    });
                                                    return false;
                                                }
                                            });
                                        }
                                    });
                                    TextView textView2=new TextView(self.getBaseContext());
                                    linearLayout1.addView(textView2);
                                    self.setLW(textView2,0.2f,0.06f,0.36f,0.01f);
                                    textView2.setTypeface(GameData.font);
                                    textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.036f*self.width);
                                    textView2.setTextColor(0xFF000000);
                                    textView2.setGravity(Gravity.CENTER);
                                    textView2.setBackground(GameData.getTAGDrawable(self,0.02f,0.004f,0xFF8D6E63));
                                    textView2.setText("关闭页面");
                                    textView2.setOnTouchListener(new ButtonOnTouch());
                                    textView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showMenu.dialog.dismiss();
                                        }
                                    });
                                    showMenu.dialog.setContentView(linearLayout);
                                }else{
                                    Toast.makeText(self,"货品数据加载中",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Each cell's press flag is cleared on release, whether or not it
                            // opened a dialog.
                            x.isClick=false;
                        }
                    }break;
                    // Cancel, outside and hover-exit clear every press so that no cell stays
                    // highlighted.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:{
                        for(SaleDraw x:saleDraws){
                            x.isClick=false;
                        }
                    }break;
                }
                // Redrawing after every event keeps the highlight in step with the press.
                // Returning true keeps the rest of the gesture coming to this listener.
                invalidate();
                return true;
            }
        });
    }

    // Lays out the cells in two columns with a placeholder stock count
    public void update(){
        saleDraws.clear();
        if(saleItems.isEmpty()){
            int index=0;
            for(int itemId:idList){
                SaleDraw saleDraw=new SaleDraw(itemId,999);
                // Column is index%2 and row is index/2. For index 3 on a width of 1000,
                // left=20·2+370=410, top=20·2+160=200, right=780, bottom=360.
                saleDraw.rect.left=self.width*0.02f*(index%2+1)+self.width*0.37f*(index%2);
                saleDraw.rect.top=self.width*0.02f*((index/2)+1)+self.width*0.16f*(index/2);
                saleDraw.rect.right=saleDraw.rect.left+self.width*0.37f;
                saleDraw.rect.bottom=saleDraw.rect.top+self.width*0.16f;
                saleDraw.itemRect.left=saleDraw.rect.left+self.width*0.01f;
                saleDraw.itemRect.top=saleDraw.rect.top+self.width*0.01f;
                saleDraw.itemRect.right=saleDraw.itemRect.left+self.width*0.14f;
                saleDraw.itemRect.bottom=saleDraw.rect.bottom-self.width*0.01f;
                // Overwritten on each pass; cells come in row order, so the last cell's bottom is
                // the lowest.
                height=(int)(saleDraw.rect.bottom+self.width*0.02f);
                saleDraws.add(saleDraw);
                index++;
            }
        }
    }

    // Same layout, using the stock counts returned by the server
    public void update(int []data){
        saleDraws.clear();
        if(saleItems.isEmpty()){
            int index=0;
            for(int itemId:idList){
                // The count at data[index] is paired with the id at the same position in idList.
                SaleDraw saleDraw=new SaleDraw(itemId,data[index]);
                saleDraw.rect.left=self.width*0.02f*(index%2+1)+self.width*0.37f*(index%2);
                saleDraw.rect.top=self.width*0.02f*((index/2)+1)+self.width*0.16f*(index/2);
                saleDraw.rect.right=saleDraw.rect.left+self.width*0.37f;
                saleDraw.rect.bottom=saleDraw.rect.top+self.width*0.16f;
                saleDraw.itemRect.left=saleDraw.rect.left+self.width*0.01f;
                saleDraw.itemRect.top=saleDraw.rect.top+self.width*0.01f;
                saleDraw.itemRect.right=saleDraw.itemRect.left+self.width*0.14f;
                saleDraw.itemRect.bottom=saleDraw.rect.bottom-self.width*0.01f;
                height=(int)(saleDraw.rect.bottom+self.width*0.02f);
                saleDraws.add(saleDraw);
                index++;
            }
        }
        // Set once the real counts have been passed in, which unlocks the purchase dialog in the
        // touch listener.
        isFinish=true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height from update is used as the measured height, so the surrounding scroll area
        // can scroll through every row.
        super.onMeasure(widthMeasureSpec, height);
        setMeasuredDimension(widthMeasureSpec,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(SaleDraw x:saleDraws){
            x.draw(canvas,paint);
        }
    }

    /**
     * One grid cell. rect is the touch area and outer border, itemRect is the icon box inside it,
     * and number is the stock shown and passed to the purchase dialog.
     */
    static class SaleDraw{
        public SaleDraw(int id,int number){
            this.id=id;
            this.number=number;
        }
        RectF rect=new RectF();
        RectF itemRect=new RectF();
        SaveItem item;
        int id;
        boolean isClick;
        int number;
        public void draw(Canvas canvas,Paint paint){
            // Width of the icon box. Stroke width, corner radius and every text size are scaled
            // from it.
            float size=itemRect.right-itemRect.left;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(size*0.03f);
            // A pressed cell draws its borders in translucent red; otherwise they are black.
            if(!isClick){
                paint.setColor(0xFF000000);
            }else{
                paint.setColor(0x80FF0000);
            }
            canvas.drawRoundRect(rect,size*0.08f,size*0.08f,paint);
            canvas.drawRoundRect(itemRect,size*0.08f,size*0.08f,paint);
            // With no SaveItem attached, the item's name is drawn as text inside the icon box.
            if(item==null){
                // Item name, wrapped at four characters per line and centred in the icon box
                String msg=GameData.items[id].name;
                // The text size fits up to four characters across 80% of the box. For a
                // 6-character name, textSize=size/4*0.8=0.2·size.
                float textSize=size/ Math.min(msg.length(),4)*0.8f;
                paint.setTextSize(textSize);
                // This is the number of extra lines. A 6-character name gives (6-1)/4=1, so two
                // lines; the first baseline is raised 0.6·textSize per extra line so the block sits
                // about the box centre.
                int extraLines=(msg.length()-1)/4;
                float y=itemRect.top+size/2-extraLines*0.6f*textSize;
                paint.setStrokeWidth(textSize*0.045f);
                for(int i=0;i<=extraLines;++i){
                    // Takes characters i·4 up to (i+1)·4, cut off at the end of the name, so the
                    // last line may be shorter.
                    String s=msg.substring(i*4,Math.min((i+1)*4,msg.length()));
                    float x=itemRect.left+size/2-paint.measureText(s)/2;
                    paint.setColor(0xFFFF6400);
                    // Each line is drawn twice, first as an orange fill and then as a thin black
                    // stroke, giving outlined text.
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(s,x,y,paint);
                    paint.setColor(0xFF000000);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawText(s,x,y,paint);
                    // Lines are spaced 1.2·textSize apart, which together with the 0.6·textSize
                    // lift per extra line keeps the block centred.
                    y+=textSize*1.2f;
                }
                msg="寄售存货："+number+"件";
                // The stock line is drawn to the right of the icon box at size/6, with its
                // baseline just above the box's bottom edge.
                paint.setTextSize(size/6);
                paint.setColor(0xFF000000);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(msg,itemRect.right+size*0.12f,itemRect.bottom-paint.getTextSize()*0.2f,paint);
            }
        }
    }

    /**
     * Pairs a saved item with a price, which is held as an EncodeInt.
     */
    static class SaleItem{
        public SaleItem(SaveItem item,int price){
            this.item=item;
            this.price=new EncodeInt(price);
        }
        SaveItem item;
        EncodeInt price;
    }
}
