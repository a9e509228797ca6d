/*
 * Data record for one item definition, filled by Gson from the encrypted item table, with numbers
 * held as EncodeInt.
 */
package com.zalbevio.pet;

public class Item {
    EncodeInt type;
    EncodeInt id;
    String name;
    EncodeInt[][] attribute;
    EncodeInt level;
    EncodeInt energy;
    EncodeInt special;
    EncodeInt[] syn;
    EncodeInt suit;
    EncodeInt[] tb;
    EncodeInt quality;
    EncodeInt box;
    EncodeInt[][] sdk;
    EncodeInt price;
    String info;
}
