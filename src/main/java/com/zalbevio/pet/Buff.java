/*
 * Plain data row with its numbers held as EncodeInt. BuffInfoDialog turns it into text.
 */
package com.zalbevio.pet;

/**
 * A buff a skill may give on use: type 0 goes to the caster's side, others to the target;
 * probability is a percentage and round -1 lasts the whole battle.
 */
public class Buff {
    EncodeInt id;
    String name;
    EncodeInt type;
    EncodeInt level;
    EncodeInt round;
    EncodeInt probability;
}
