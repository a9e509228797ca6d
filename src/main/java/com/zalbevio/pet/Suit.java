/*
 * Holds a suit's bonus tiers, each unlocked by a number of pieces worn.
 */
package com.zalbevio.pet;

/**
 * Suit row of suit.json; a suit's id is its index in GameData.suits. Each Data is one bonus tier.
 */
public class Suit {
    EncodeInt id;
    String name;
    Data[] data;

    public int getMax() {
        // E.g. tiers needing 2, 4 and 6 pieces give 6; a suit with no tiers gives 0.
        int max = 0;
        for (Data d : data) {
            max = Math.max(max, d.need.getValue());
        }
        return max;
    }

    public static class Data {
        // Pieces worn for the tier to apply.
        EncodeInt need;
        // The suit level the tier belongs to; null when the suit has no levels.
        EncodeInt level;
        EncodeInt point;
        EncodeInt[][] attribute;

        public String getNameText() {
            // E.g. need 4 reads 4件套.
            return need.getValue() + "件套";
        }
    }
}
