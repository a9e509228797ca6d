/*
 * Holds three encoded numbers per shop entry and no behaviour.
 */
package com.zalbevio.pet;

/**
 * Shop row: the item, its stock, and the shop level from which it is sold.
 */
public class Shop {
    EncodeInt id;
    EncodeInt number;
    EncodeInt level;
}
