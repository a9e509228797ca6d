/*
 * Plain holder with no behaviour; callers read and write both fields directly.
 */
package com.zalbevio.pet;

import android.graphics.RectF;

/**
 * A tappable cell: its bounds in view pixels and whether it is pressed or selected.
 */
public class TextClick {
    RectF rectF = new RectF();
    boolean isClick;
}
