/*
 * Lays out a grid of square item tiles inside a parent ViewGroup and turns a tap on a tile into an
 * ItemClick callback carrying that tile's item. The constructor adds the view to the layout,
 * builds the tiles with update(), then installs a touch listener that records a press on a tile
 * and fires the callback only when the finger lifts inside the same tile. Either update method
 * rebuilds itemDraws from the items list, keeping only items whose catalogue type lies in the
 * inclusive range minType to maxType, and resizes the view to fit the resulting rows. onDraw then
 * hands a shared black stroke paint to each ItemDraw.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

//物品列表控件
public class ItemListUI extends View {
    Paint paint = new Paint();
    /**
     * Tiles currently shown, rebuilt from scratch by each update call; the touch listener and
     * onDraw both walk this list.
     */
    ArrayList<ItemDraw> itemDraws = new ArrayList<>();
    /**
     * Stored as the reference passed in, so items added to or removed from that list appear only
     * after the next update call.
     */
    ArrayList<SaveItem> items;

    ItemClick click;

    MainActivity self;
    float size, margin;
    /**
     * colum is the tile count per row and must be non-zero, since update divides by it and takes a
     * remainder; width and height hold the size computed by the last update.
     */
    int colum, width, height, minType, maxType;

    public ItemListUI(MainActivity self, int colum, int minType, int maxType, float size, float margin, ViewGroup layout, ArrayList<SaveItem> items, ItemClick click) {
        super(self.getBaseContext());
        this.colum = colum;
        this.size = size;
        this.click = click;
        this.margin = margin;
        this.minType = minType;
        this.maxType = maxType;
        this.self = self;
        this.items = items;
        // Must run before update(), which writes into getLayoutParams(); a View has no layout
        // params until it is added to a parent.
        layout.addView(this);
        update();
        this.setOnTouchListener((v, event) -> {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // RectF.contains excludes the right and bottom edges and tiles are spaced by
                    // margin, so with a non-negative margin a press marks at most one tile.
                    for (ItemDraw itemDraw : itemDraws)
                        if (itemDraw.rectF.contains(event.getX(), event.getY()))
                            itemDraw.isClick = true;
                    break;
                case MotionEvent.ACTION_UP:
                    for (ItemDraw itemDraw : itemDraws)
                        if (itemDraw.isClick) {
                            itemDraw.isClick = false;
                            if (itemDraw.rectF.contains(event.getX(), event.getY()))
                                click.onClick(v, itemDraw.item);
                            break;
                        }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    for (ItemDraw itemDraw : itemDraws)
                        itemDraw.isClick = false;
                    break;
            }
            invalidate();
            // Returning true for every event, ACTION_DOWN included, is what lets the later
            // ACTION_UP reach this listener.
            return true;
        });
    }

    public void update() {
        itemDraws.clear();
        int number = 0;
        for (int i = 0; i < items.size(); i++) {
            ItemDraw itemDraw = new ItemDraw();
            itemDraw.item = items.get(i);
            if ((GameData.items[itemDraw.item.id.getValue()].type.getValue()>=minType)&&(GameData.items[itemDraw.item.id.getValue()].type.getValue()<=maxType)) {
                // Example with colum 4, size 100 and margin 10: the sixth kept item (number 5)
                // gets x 1 and y 1, so left = 100 + 20 = 120, right 220, top 120, bottom 220.
                int x = number % colum;
                int y = number / colum;
                itemDraw.rectF.left = x * size + (x + 1) * margin;
                itemDraw.rectF.right = itemDraw.rectF.left + size;
                itemDraw.rectF.top = y * size + (y + 1) * margin;
                itemDraw.rectF.bottom = itemDraw.rectF.top + size;
                itemDraws.add(itemDraw);
                number++;
            }
        }
        // number becomes the index of the last kept tile, so (number / colum) + 1 is the row
        // count: 5 tiles with colum 4 give 2 rows and height 2 * 110 + 10 = 230. With no tiles
        // number is -1, which Java division truncates to 0, so one empty row is still reserved.
        number--;
        height = (int) (((number / colum) + 1) * (size + margin) + margin);
        // Width always spans all colum tiles, e.g. 4 * 110 + 10 = 450, even when fewer items are
        // kept.
        width = (int) (colum * (size + margin) + margin);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        setMeasuredDimension(width, height);
    }

    /**
     * Same layout as update(), but an item is kept only if it is within the type range and
     * itemSelect.select returns true; select is not called for items outside the range.
     */
    public void update(ItemSelect itemSelect) {
        itemDraws.clear();
        int number = 0;
        for (int i = 0; i < items.size(); i++) {
            ItemDraw itemDraw = new ItemDraw();
            itemDraw.item = items.get(i);
            if ((GameData.items[itemDraw.item.id.getValue()].type.getValue()>=minType)&&(GameData.items[itemDraw.item.id.getValue()].type.getValue()<=maxType))
                if (itemSelect.select(itemDraw.item)) {
                    int x = number % colum;
                    int y = number / colum;
                    itemDraw.rectF.left = x * size + (x + 1) * margin;
                    itemDraw.rectF.right = itemDraw.rectF.left + size;
                    itemDraw.rectF.top = y * size + (y + 1) * margin;
                    itemDraw.rectF.bottom = itemDraw.rectF.top + size;
                    itemDraws.add(itemDraw);
                    number++;
                }
        }
        number--;
        height = (int) (((number / colum) + 1) * (size + margin) + margin);
        width = (int) (colum * (size + margin) + margin);
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(width, height);
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Style and colour are set on every draw before the tiles receive the shared paint.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        for (ItemDraw itemDraw : itemDraws)
            itemDraw.drawItem(canvas, paint);
    }
}
