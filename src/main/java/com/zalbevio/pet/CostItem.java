/*
 * A single check for whether some required item is available.
 */
package com.zalbevio.pet;

public interface CostItem {
    boolean hasItem();
}
