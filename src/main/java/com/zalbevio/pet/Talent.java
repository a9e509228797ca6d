/*
 * Holds a talent's encoded level and attributes together with its name and info text.
 */
package com.zalbevio.pet;

/**
 * Talent row of talent.json; a talent's id is its index in GameData.talents. Attribute rows are
 * [type, value].
 */
public class Talent {
    EncodeInt id;
    EncodeInt type;
    EncodeInt level;
    EncodeInt[][] Attribute;
    String name;
    String info;

    public int getPoint() {
        // Level 0 gives 500 and level 2 gives 1500.
        return (level.getValue() + 1) * 500;
    }
}
