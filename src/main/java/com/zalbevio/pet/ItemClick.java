/*
 * Callback receiving the tapped view together with the SaveItem it shows.
 */
package com.zalbevio.pet;

import android.view.View;

public interface ItemClick {
    void onClick(View view, SaveItem item);
}
