/*
 * Holds one enemy's row, with every number kept as an EncodeInt so the values stay encoded in
 * memory after loading.
 */
package com.zalbevio.pet;

/**
 * Enemy row of enemy.json. drop is the species it can be caught as, at dropLevel.
 */
public class Enemy {
    String name;
    EncodeInt level;
    EncodeInt quality;
    EncodeInt[] attribute;
    EncodeInt[] E;
    SkillData[] skill;
    EncodeInt drop;
    EncodeInt dropLevel;

    /**
     * An enemy's skill: the same data and rules as a pet's skill, with no owner.
     */
    public static class SkillData extends PetSkill {
        /**
         * Gives PetSkill 0, 0 and no owner.
         */
        SkillData() {
            super(0, 0, null);
        }
    }
}
