/*
 * Holds a skill's encoded stats and answers learn level, tier and weight questions from them.
 */
package com.zalbevio.pet;

/**
 * Skill row of skill.json; a skill's id is its index in GameData.skills.
 */
public class Skill {
    EncodeInt id;
    String name;
    EncodeInt e;
    boolean isBoss;
    EncodeInt type;
    EncodeInt cover;
    EncodeInt cd;
    EncodeInt point;
    EncodeInt number;
    EncodeInt[] physic;
    EncodeInt[] magic;
    EncodeInt addHp;
    EncodeInt special;
    Buff[] buff;
    // The pet level from which the skill can be learned.
    EncodeInt learn;
    // Learn weight, 100 being the usual one.
    EncodeInt probability;

    public boolean isLearn(int level) {
        // A pet whose level equals learn already qualifies.
        return level >= learn.getValue();
    }

    /**
     * Tier 0 to 3, by the same steps of 20 levels as the equipment levels.
     */
    public int getLevel() {
        // E.g. learn 45 gives 2, and any learn of 60 or more gives 3.
        return Math.min(learn.getValue() / 20, 3);
    }

    public int getLearnProbability() {
        return probability.getValue();
    }
}
