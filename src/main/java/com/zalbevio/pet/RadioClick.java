/*
 * Callback that gets the index and label of the PopButton entry the user chose.
 */
package com.zalbevio.pet;

public interface RadioClick{
    public void onClick(int index,String text);
}
