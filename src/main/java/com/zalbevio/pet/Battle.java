/*
 * Plain data row with every number held as an EncodeInt.
 */
package com.zalbevio.pet;

/**
 * Battle row of battle.json: the enemies, what they may drop and the rewards of a win.
 */
public class Battle {
    BattleData[] data;
    Drop[] drop;
    EncodeInt exp;
    EncodeInt money;

    public static class BattleData {
        // Enemy index and how many of it.
        EncodeInt id;
        EncodeInt number;
    }

    public static class Drop {
        EncodeInt id;
        /**
         * This may be null. BossView then builds the drop's SaveItem without a quality.
         */
        EncodeInt quality;
        EncodeInt number;
        // Chance per 10000.
        EncodeInt probability;
    }
}
