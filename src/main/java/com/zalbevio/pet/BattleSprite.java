/*
 * Models one combatant in a turn-based battle: its encoded stats, six skill slots, buffs, shields
 * and floating damage numbers. Three constructors build a sprite from an enemy table entry, from a
 * saved pet scaled by a fight value, or from a saved pet in the player's team with equipment
 * effects. Each one copies stats into the attribute array, puts a default attack in skill slot 0
 * and the source's skills in the slots after it, adds talent buffs, and ends with getSpeed(null).
 * Battle code then reads derived stats through the getters, changes hp through addHp, ticks
 * cooldowns with skillCD and recomputes speed with getSpeed as buffs change. Damage labels are
 * queued by addDamageText and consumed by drawDamageText; both lock the sprite, so list changes
 * and drawing do not interleave.
 */
package com.zalbevio.pet;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class BattleSprite
{
    /**
     * Side marker: the enemy and fight-scaled constructors set 1, the team constructor sets 0;
     * getSpeed compares it against other sprites on the field.
     */
    EncodeInt team;
    EncodeInt level;
    EncodeInt quality;
    String name;
    /**
     * Upper bound for hp in addHp, taken from attribute[0] at construction, so every sprite starts
     * at full hp.
     */
    EncodeInt maxHp;
    /**
     * Index layout as read by the getters: 0 current hp, 1/2 physical/magic attack, 3/4
     * physical/magic defence, 5 speed base, 6 hit, 7 dodge, 8 critical, 9 de-critical, 10/11
     * physical/magic penetration, 12 critical damage, 13 critical defence, 14 final damage, 15
     * damage decrease, 16-20 element attack, 21-25 element defence, 26 the value getRen returns.
     * The pet constructors always allocate 27 entries; the enemy constructor uses the enemy's own
     * array length.
     */
    EncodeInt[] attribute;
    /**
     * Set to 0 by addHp when hp reaches 0.
     */
    EncodeInt currentSpeed;
    /**
     * Slot 0 holds the basic or special attack; slots 1-5 are filled in order from the source's
     * skill list.
     */
    Skill[] skills;
    RectF rect;
    EncodeInt[] battleData;
    int id;
    BattleUI.SkillShow skillShow;
    /**
     * Five per-element values; getEAdd reads them to scale skill damage by element.
     */
    int[] E;
    /**
     * Result of getSpeed: the buffed speed base plus a level bonus, times a rate.
     */
    EncodeInt speed;
    int talent;
    int talentLevel;
    boolean isFull;
    /**
     * Flat bonus added only by the team constructor, scaled from level by the teamE[3] threshold.
     */
    EncodeInt addDamage;
    /**
     * Holds at most one buff per id, because both addBuff overloads update an existing entry
     * instead of adding a second.
     */
    ArrayList<SpriteBuff> buffs;
    int buffCD;
    /**
     * Ordinary shield; addHp drains it before hp, and overflow damage reaches hp.
     */
    EncodeInt shield;
    /**
     * Absorbs damage in addHp before the ordinary shield does.
     */
    EncodeInt SpecialShield;
    EncodeInt energyShield;
    boolean isAttack;
    ArrayList<DamageText> damageTexts;
    int fight;
    boolean isGreed;
    /**
     * Fractional attack bonus: 0.2 makes the attack getters return 120% of the stored value.
     */
    float addAtk;
    /**
     * Fractional defence bonus, applied by the two defence getters the same way addAtk is.
     */
    float addDef;
    boolean isTouch;
    boolean isFight;

    BattleSprite(int id) {
        this.battleData = new EncodeInt[]{new EncodeInt(0), new EncodeInt(0), new EncodeInt(0)};
        this.skills = new Skill[6];
        this.speed = new EncodeInt(0);
        this.addDamage = new EncodeInt(0);
        this.buffs = new ArrayList<>();
        this.shield = new EncodeInt(0);
        this.SpecialShield = new EncodeInt(0);
        this.energyShield = new EncodeInt(0);
        this.damageTexts = new ArrayList<>();
        this.rect = new RectF();
        this.id = id;
        // Stats, name, skills and elements all come from this table entry, so id must be a valid
        // index into GameData.enemies.
        final Enemy enemy = GameData.enemies[id];
        this.currentSpeed = new EncodeInt(0);
        // maxHp is a separate EncodeInt, so later hp changes in attribute[0] do not move the cap.
        this.maxHp = new EncodeInt(enemy.attribute[0].getValue());
        this.attribute = new EncodeInt[enemy.attribute.length];
        for (int i = 0; i < this.attribute.length; ++i) {
            this.attribute[i] = new EncodeInt(enemy.attribute[i].getValue());
        }
        this.name = enemy.name;
        // level and quality reuse the enemy's EncodeInt objects rather than new ones, so a change
        // through either is seen by both.
        this.level = enemy.level;
        this.quality = enemy.quality;
        this.team = new EncodeInt(1);
        this.skills[0] = new Skill();
        // Skills are placed in reverse: with three enemy skills, slot 1 gets skill[2], slot 2 gets
        // skill[1] and slot 3 gets skill[0].
        for (int j = 1; j < enemy.skill.length + 1; ++j) {
            this.skills[j] = new Skill(enemy.skill[enemy.skill.length - j]);
        }
        this.E = new int[5];
        for (int k = 0; k < this.E.length; ++k) {
            this.E[k] = enemy.E[k].getValue();
        }
        // The talent comes from the pet table entry indexed by the enemy's drop value.
        this.talent = GameData.pets[enemy.drop.getValue()].talent.getValue();
        // One talent level per ten levels, rounding at the ninth: level 29 gives (29+1)/10 = 3,
        // level 28 gives 2.
        this.talentLevel = (this.level.getValue() + 1) / 10;
        if (this.talent == 20) {
            this.addBuff(78, "\u594B\u6218", 0, this.talentLevel, -1, 0, 0);
        }
        // Specific enemy names get a fixed level-4 permanent buff (round -1); one of them also
        // replaces the basic attack in slot 0.
        switch (this.name) {
            case "\u91D1\u4E4C": {
                this.addBuff(84, "\u707C\u65E5", 0, 4, -1, 0, 0);
                break;
            }
            case "\u5914\u725B": {
                this.skills[0] = new Skill("\u843D\u96F7", 3);
                this.addBuff(80, "\u96F7\u6D8C", 0, 4, -1, 0, 0);
                break;
            }
            case "\u5C71\u6325": {
                this.addBuff(81, "\u9010\u5F71", 0, 4, -1, 0, 0);
                break;
            }
            case "\u8BA1\u8499": {
                this.addBuff(85, "\u7518\u9716", 0, 4, -1, 0, 0);
                break;
            }
        }
        // Run after all buffs are added, since speed depends on them; passing null skips the
        // field-based slow.
        this.getSpeed(null);
    }

    BattleSprite(final SavePet pet, final int fight) {
        this.battleData = new EncodeInt[]{new EncodeInt(0), new EncodeInt(0), new EncodeInt(0)};
        this.skills = new Skill[6];
        this.speed = new EncodeInt(0);
        this.addDamage = new EncodeInt(0);
        this.buffs = new ArrayList<>();
        this.shield = new EncodeInt(0);
        this.SpecialShield = new EncodeInt(0);
        this.energyShield = new EncodeInt(0);
        this.damageTexts = new ArrayList<>();
        this.rect = new RectF();
        this.attribute = new EncodeInt[27];
        // The -1 argument requests the base attribute set; source indices 5-31 are remapped below
        // into this sprite's 27-slot layout.
        final int[] attribute = pet.getAttribute(-1);
        this.E = new int[5];
        for (int h = 0; h < pet.E.length; ++h) {
            this.E[h] = pet.E[h].getValue();
        }
        this.currentSpeed = new EncodeInt(0);
        // The first ten entries are reordered, e.g. attribute[5] (speed) comes from source[8] and
        // attribute[3] from source[9]; from index 10 on, source index = target index + 5.
        this.attribute[0] = new EncodeInt(attribute[5]);
        this.attribute[1] = new EncodeInt(attribute[6]);
        this.attribute[2] = new EncodeInt(attribute[7]);
        this.attribute[3] = new EncodeInt(attribute[9]);
        this.attribute[4] = new EncodeInt(attribute[10]);
        this.attribute[5] = new EncodeInt(attribute[8]);
        this.attribute[6] = new EncodeInt(attribute[13]);
        this.attribute[7] = new EncodeInt(attribute[14]);
        this.attribute[8] = new EncodeInt(attribute[11]);
        this.attribute[9] = new EncodeInt(attribute[12]);
        this.attribute[10] = new EncodeInt(attribute[15]);
        this.attribute[11] = new EncodeInt(attribute[16]);
        this.attribute[12] = new EncodeInt(attribute[17]);
        this.attribute[13] = new EncodeInt(attribute[18]);
        this.attribute[14] = new EncodeInt(attribute[19]);
        this.attribute[15] = new EncodeInt(attribute[20]);
        this.attribute[16] = new EncodeInt(attribute[21]);
        this.attribute[17] = new EncodeInt(attribute[22]);
        this.attribute[18] = new EncodeInt(attribute[23]);
        this.attribute[19] = new EncodeInt(attribute[24]);
        this.attribute[20] = new EncodeInt(attribute[25]);
        this.attribute[21] = new EncodeInt(attribute[26]);
        this.attribute[22] = new EncodeInt(attribute[27]);
        this.attribute[23] = new EncodeInt(attribute[28]);
        this.attribute[24] = new EncodeInt(attribute[29]);
        this.attribute[25] = new EncodeInt(attribute[30]);
        this.attribute[26] = new EncodeInt(attribute[31]);
        // Ability values add to critical damage, critical defence, final damage and damage
        // decrease; final damage gets abilities 1 and 2 minus 2000, so it can fall when their sum
        // is below 2000.
        this.attribute[12].add(pet.ability[3].getValue() * 3);
        this.attribute[13].add(pet.ability[0].getValue() * 3);
        this.attribute[14].add(pet.ability[1].getValue() + pet.ability[2].getValue() - 2000);
        this.attribute[15].add(pet.ability[4].getValue() * 2);
        // Fight scaling uses integer math with the division last: fight 2 with ability[0] 1500
        // adds 2*3000*1500/1000 + 2*1000 = 11000 hp.
        this.attribute[0].add(fight * 3000 * pet.ability[0].getValue() / 1000 + fight * 1000);
        this.attribute[1].add(fight * 20 * pet.ability[1].getValue() / 1000);
        this.attribute[2].add(fight * 20 * pet.ability[2].getValue() / 1000);
        this.attribute[3].add(fight * 20 * pet.ability[4].getValue() / 1000);
        this.attribute[4].add(fight * 20 * pet.ability[4].getValue() / 1000);
        this.attribute[5].add(fight * 12 * pet.ability[3].getValue() / 1000);
        this.attribute[6].add(fight * 12 * pet.ability[3].getValue() / 1000);
        this.attribute[7].add(fight * 12 * pet.ability[3].getValue() / 1000);
        this.attribute[8].add(fight * 12 * pet.ability[3].getValue() / 1000);
        this.attribute[10].add(fight * 12 * pet.ability[1].getValue() / 1000);
        this.attribute[11].add(fight * 12 * pet.ability[2].getValue() / 1000);
        // Element attack slots 16-20 each get fight*15 + 300.
        for (int j = 16; j < 21; ++j) {
            this.attribute[j].add(fight * 15 + 300);
        }
        // This range covers 17-25, so slots 17-20 also get this second bonus and 21-25 get only
        // this one; with fight 2, slot 16 gets 330, slots 17-20 get 510 and slots 21-25 get 180.
        for (int k = 17; k < 26; ++k) {
            this.attribute[k].add(fight * 15 + 150);
        }
        this.name = pet.getName();
        this.level = pet.level;
        // maxHp is read after the fight bonus, so the sprite starts at full scaled hp.
        this.maxHp = new EncodeInt(this.attribute[0].getValue());
        this.quality = new EncodeInt(pet.getAbilityLevel());
        this.team = new EncodeInt(1);
        this.skills[0] = new Skill();
        this.isFull = pet.maxFull;
        this.talent = GameData.pets[pet.id.getValue()].talent.getValue();
        this.talentLevel = pet.special.getValue();
        // Slot counter starts after the basic attack; null equipped skills are skipped, so the
        // filled slots stay packed.
        int i = 1;
        for (final PetSkill petSkill : pet.eqSkills) {
            if (petSkill != null) {
                petSkill.pet = pet;
                this.skills[i++] = new Skill(petSkill);
                // With talent 21 at full, each skill's maxCD drops by one, never below 0; with
                // talent 25 at full, quality rises by one up to 4. These edit the sprite's Skill,
                // whose quality is a fresh EncodeInt.
                if (this.talent == 21 && this.isFull) {
                    this.skills[i - 1].maxCD.set(Math.max(this.skills[i - 1].maxCD.getValue() - 1, 0));
                }
                else {
                    if (this.talent != 25 || !this.isFull) {
                        continue;
                    }
                    this.skills[i - 1].quality.set(Math.min(this.skills[i - 1].quality.getValue() + 1, 4));
                }
            }
        }
        // Only the first matching talent in this else-if chain adds a buff; talent 20 applies
        // whether or not the pet is full.
        if (this.talent == 20) {
            this.addBuff(78, "\u594B\u6218", 0, this.talentLevel, -1, 0, 0);
        }
        else if (this.talent == 28 && this.isFull) {
            this.addBuff(91, "\u9F99\u5A01", 0, 1, -1, 50, 0);
        }
        else if (this.talent == 2 && this.isFull) {
            this.addBuff(93, "\u75BE\u98CE\u5370\u8BB0", 0, 1, -1, 0, 0);
        }
        this.getSpeed(null);
    }

    BattleSprite(SavePet pet, int[] teamE) {
        this.battleData = new EncodeInt[]{new EncodeInt(0), new EncodeInt(0), new EncodeInt(0)};
        this.skills = new Skill[6];
        this.speed = new EncodeInt(0);
        this.addDamage = new EncodeInt(0);
        this.buffs = new ArrayList<>();
        this.shield = new EncodeInt(0);
        this.SpecialShield = new EncodeInt(0);
        this.energyShield = new EncodeInt(0);
        this.damageTexts = new ArrayList<>();
        this.rect = new RectF();
        this.attribute = new EncodeInt[27];
        // Attributes are requested for the player's current fightId; the same 5-31 remap as the
        // fight-scaled constructor follows.
        int[] petAttribute = pet.getAttribute(GameData.playerSave.fightId.getValue());
        this.E = new int[5];
        // Copies only the first five entries of getE.
        System.arraycopy(pet.getE(), 0, this.E, 0, this.E.length);
        // Set from the same source index as attribute[0], so hp starts at the cap.
        this.maxHp = new EncodeInt(petAttribute[5]);
        this.currentSpeed = new EncodeInt(0);
        this.attribute[0] = new EncodeInt(petAttribute[5]);
        this.attribute[1] = new EncodeInt(petAttribute[6]);
        this.attribute[2] = new EncodeInt(petAttribute[7]);
        this.attribute[3] = new EncodeInt(petAttribute[9]);
        this.attribute[4] = new EncodeInt(petAttribute[10]);
        this.attribute[5] = new EncodeInt(petAttribute[8]);
        this.attribute[6] = new EncodeInt(petAttribute[13]);
        this.attribute[7] = new EncodeInt(petAttribute[14]);
        this.attribute[8] = new EncodeInt(petAttribute[11]);
        this.attribute[9] = new EncodeInt(petAttribute[12]);
        this.attribute[10] = new EncodeInt(petAttribute[15]);
        this.attribute[11] = new EncodeInt(petAttribute[16]);
        this.attribute[12] = new EncodeInt(petAttribute[17]);
        this.attribute[13] = new EncodeInt(petAttribute[18]);
        this.attribute[14] = new EncodeInt(petAttribute[19]);
        this.attribute[15] = new EncodeInt(petAttribute[20]);
        this.attribute[16] = new EncodeInt(petAttribute[21]);
        this.attribute[17] = new EncodeInt(petAttribute[22]);
        this.attribute[18] = new EncodeInt(petAttribute[23]);
        this.attribute[19] = new EncodeInt(petAttribute[24]);
        this.attribute[20] = new EncodeInt(petAttribute[25]);
        this.attribute[21] = new EncodeInt(petAttribute[26]);
        this.attribute[22] = new EncodeInt(petAttribute[27]);
        this.attribute[23] = new EncodeInt(petAttribute[28]);
        this.attribute[24] = new EncodeInt(petAttribute[29]);
        this.attribute[25] = new EncodeInt(petAttribute[30]);
        this.attribute[26] = new EncodeInt(petAttribute[31]);
        this.name = pet.getName();
        this.level = pet.level;
        this.quality = new EncodeInt(pet.getAbilityLevel());
        // Team 0, unlike the other two constructors.
        this.team = new EncodeInt(0);
        this.skills[0] = new Skill();
        this.isFull = pet.maxFull;
        this.talent = GameData.pets[pet.id.getValue()].talent.getValue();
        this.talentLevel = pet.special.getValue();
        int slot = 1;
        for (PetSkill useSkill: pet.eqSkills) {
            if (useSkill != null) {
                useSkill.pet = pet;
                this.skills[slot++] = new Skill(useSkill);
                if (this.talent == 21 && this.isFull) {
                    this.skills[slot - 1].maxCD.set(Math.max(this.skills[slot - 1].maxCD.getValue() - 1, 0));
                } else if (this.talent == 25 && this.isFull) {
                    this.skills[slot - 1].quality.set(Math.min(this.skills[slot - 1].quality.getValue() + 1, 4));
                }
            }
        }
        // Null equipment slots are skipped; each item can add a magic buff and a special effect
        // independently.
        for (SaveItem equip: pet.equipments) {
            if (equip != null) {
                // Items of type 4 skip the magic buff; others add one only if their selected magic
                // entry exists.
                if (equip.getType() != 4) {
                    EncodeInt[] magic = equip.magicList[equip.sm.getValue()];
                    if (magic != null) {
                        final SpriteBuff buff = new SpriteBuff();
                        // The buff shares the magic entry's EncodeInt objects for id, value and
                        // value1, while level, round and type are fresh.
                        buff.id = magic[2];
                        buff.name = equip.getMagicName(equip.sm.getValue());
                        buff.level = new EncodeInt(0);
                        buff.round = new EncodeInt(-1);
                        buff.type = new EncodeInt(0);
                        buff.value = magic[1];
                        buff.value1 = magic[3];
                        // If a buff with this id already exists, addBuff only makes it permanent
                        // and drops this one.
                        this.addBuff(buff);
                    }
                }
                // A special value of 0, 3, 5, 7 or 11 adds a permanent buff at the item's quality
                // level; 0 also puts the special attack in slot 0.
                if (GameData.items[equip.id.getValue()].special != null) {
                    int special = GameData.items[equip.id.getValue()].special.getValue();
                    if (special == 0) {
                        skills[0] = new Skill("落雷", equip.quality.getValue());
                        addBuff(80, "雷涌", 0, equip.quality.getValue(), -1, 0, 0);
                    } else if (special == 3) {
                        addBuff(81, "逐影", 0, equip.quality.getValue(), -1, 0, 0);
                    } else if (special == 5) {
                        addBuff(84, "灼日", 0, equip.quality.getValue(), -1, 0, 0);
                    } else if (special == 7) {
                        addBuff(85, "甘霖", 0, equip.quality.getValue(), -1, 0, 0);
                    } else if (special == 11) {
                        addBuff(98, "惊雷", 0, equip.quality.getValue(), -1, 0, 0);
                    }
                }
            }
        }
        // teamE[3] picks the factor: 240+ gives 0.6, 160-239 gives 0.5, below that 0.4; level 50
        // with 200 adds (int)(50*0.5) = 25.
        final int value = teamE[3];
        if (value >= 240) {
            this.addDamage.add((int)(this.level.getValue() * 0.6f));
        }
        else if (value >= 160) {
            this.addDamage.add((int)(this.level.getValue() * 0.5f));
        }
        else {
            this.addDamage.add((int)(this.level.getValue() * 0.4f));
        }
        if (this.talent == 20) {
            this.addBuff(78, "\u594B\u6218", 0, this.talentLevel, -1, 0, 0);
        }
        else if (this.talent == 28 && this.isFull) {
            this.addBuff(91, "\u9F99\u5A01", 0, 1, -1, 50, 0);
        }
        else if (this.talent == 2 && this.isFull) {
            this.addBuff(93, "\u75BE\u98CE\u5370\u8BB0", 0, 1, -1, 0, 0);
        }
        // Computed last, after equipment and talent buffs, so they count toward speed.
        this.getSpeed(null);
    }

    /**
     * Integer percent with truncation: hp 333 of 1000 gives 33.
     */
    public int getHpPen() {
        return this.getHp() * 100 / this.maxHp.getValue();
    }

    /**
     * Same percent as getHpPen but computed in float before truncating.
     */
    public int getHpPercent() {
        return (int)(this.getHp() / (float)this.maxHp.getValue() * 100.0f);
    }

    /**
     * Share of hp lost: hp 250 of 1000 gives 75.
     */
    public int getCostHpPercent() {
        return (int)((this.maxHp.getValue() - this.getHp()) / (float)this.maxHp.getValue() * 100.0f);
    }

    /**
     * On a matching id: round -1 makes the existing buff permanent without touching its level; a
     * longer round with an equal or higher level replaces both level and round; anything else is
     * dropped. type, value and value1 of an existing buff are never changed here.
     */
    public void addBuff(final int id, final String name, final int type, final int level, final int round, final int value, final int value1) {
        for (final SpriteBuff spriteBuff : this.buffs) {
            if (spriteBuff.id.getValue() == id) {
                if (round == -1) {
                    spriteBuff.round.set(-1);
                    return;
                }
                if (round > spriteBuff.round.getValue() && level >= spriteBuff.level.getValue()) {
                    spriteBuff.level.set(level);
                    spriteBuff.round.set(round);
                    return;
                }
                return;
            }
        }
        final SpriteBuff buff = new SpriteBuff();
        buff.id = new EncodeInt(id);
        buff.name = name;
        buff.level = new EncodeInt(level);
        buff.round = new EncodeInt(round);
        buff.type = new EncodeInt(type);
        buff.value = new EncodeInt(value);
        buff.value1 = new EncodeInt(value1);
        this.buffs.add(buff);
    }

    /**
     * Same merge rules as the other overload; a new buff is stored as the passed object itself, so
     * later changes to it by the caller show in this sprite.
     */
    public void addBuff(final SpriteBuff spriteBuff) {
        for (final SpriteBuff existing : this.buffs) {
            if (existing.id.getValue() == spriteBuff.id.getValue()) {
                if (spriteBuff.round.getValue() == -1) {
                    existing.round.set(-1);
                    return;
                }
                if (spriteBuff.round.getValue() > existing.round.getValue() && spriteBuff.level.getValue() >= existing.level.getValue()) {
                    existing.level.set(spriteBuff.level.getValue());
                    existing.round.set(spriteBuff.round.getValue());
                    return;
                }
                return;
            }
        }
        this.buffs.add(spriteBuff);
    }

    /**
     * Returns the first buff with this id, or null; since addBuff keeps ids unique, that is the
     * only one.
     */
    SpriteBuff hasBuff(final int id) {
        for (final SpriteBuff spriteBuff : this.buffs) {
            if (spriteBuff.id.getValue() == id) {
                return spriteBuff;
            }
        }
        return null;
    }

    /**
     * Counts every skill's cooldown down by one per call, stopping at 0.
     */
    public void skillCD() {
        for (final Skill skill : this.skills) {
            if (skill != null) {
                skill.CD.set(Math.max(skill.CD.getValue() - 1, 0));
            }
        }
    }

    /**
     * Positive hp heals, negative damages. Damage goes first to SpecialShield, then the ordinary
     * shield, then hp; hp is clamped to 0..maxHp and hitting 0 zeroes currentSpeed. The result is
     * the change after clamping.
     */
    public int addHp(final int hp) {
        int result = hp;
        // If SpecialShield takes all the damage, result becomes 0; otherwise result is the
        // overflow, which moves on to the ordinary shield.
        if (this.SpecialShield.getValue() > 0 && result < 0) {
            this.SpecialShield.add(result);
            if (this.SpecialShield.getValue() < 0) {
                result = this.SpecialShield.getValue();
                this.SpecialShield.set(0);
            }
            else {
                result = 0;
            }
        }
        // Example: hp 100, shield 30, damage -50 leaves shield -20, so hp drops to 80 and shield
        // resets to 0. result stays -50, so the part the ordinary shield took is still in the
        // return value.
        if (this.shield.getValue() > 0 && result < 0) {
            this.shield.add(result);
            if (this.shield.getValue() < 0) {
                this.attribute[0].add(this.shield.getValue());
                this.shield.set(0);
            }
        }
        else {
            this.attribute[0].add(result);
        }
        // Overheal is taken off the result: hp 190 of 200 healed by 30 reaches 220, is clamped to
        // 200, and returns 10.
        if (this.attribute[0].getValue() > this.maxHp.getValue()) {
            result -= this.attribute[0].getValue() - this.maxHp.getValue();
            this.attribute[0].set(this.maxHp.getValue());
        }
        else if (this.attribute[0].getValue() <= 0) {
            result -= this.attribute[0].getValue();
            this.attribute[0].set(0);
            this.currentSpeed.set(0);
        }
        return result;
    }

    public int getHp() {
        return this.attribute[0].getValue();
    }

    public int getPhysicalAttack() {
        // addAtk scales the stored value; the float product is truncated toward zero.
        return (int)(this.attribute[1].getValue() * (1.0f + this.addAtk));
    }

    public int getMagicAttack() {
        return (int)(this.attribute[2].getValue() * (1.0f + this.addAtk));
    }

    public int getPhysicalDefence() {
        return (int)(this.attribute[3].getValue() * (1.0f + this.addDef));
    }

    public int getMagicDefence() {
        return (int)(this.attribute[4].getValue() * (1.0f + this.addDef));
    }

    public int getRen() {
        // Sprites built by the enemy constructor may have fewer slots, and for them this returns 0
        // instead of reading past the end.
        if (this.attribute.length < 27) {
            return 0;
        }
        return this.attribute[26].getValue();
    }

    /**
     * Recomputes speed from attribute[5]. Buffs are applied in list order, and each multiplicative
     * step truncates, so order can change the result. Then come the field slow, a level bonus and
     * a summed rate.
     */
    public void getSpeed(final BattleFiled battleFiled) {
        float rate = 1.0f;
        int value = this.attribute[5].getValue();
        for (final SpriteBuff spriteBuff : this.buffs) {
            switch (spriteBuff.id.getValue()) {
                case 67: {
                    // Buffs 67 and 44 raise speed by 5% and 3% per level; 45 and 82 lower it by 3%
                    // and 10% per level; 81 adds a flat amount times its value; 98 adds to the
                    // final rate instead.
                    value = (int)(value * (1.0f + 0.05f * spriteBuff.level.getValue()));
                    continue;
                }
                case 44: {
                    value = (int)(value * (1.0f + 0.03f * spriteBuff.level.getValue()));
                    continue;
                }
                case 81: {
                    value += (40 + 5 * spriteBuff.level.getValue()) * spriteBuff.value.getValue();
                    continue;
                }
                case 45: {
                    value = (int)(value * (1.0f - 0.03f * spriteBuff.level.getValue()));
                    continue;
                }
                case 82: {
                    value = (int)(value * (1.0f - 0.1f * spriteBuff.level.getValue()));
                    continue;
                }
                case 98: {
                    rate += 0.11f + 0.01f * spriteBuff.level.getValue();
                    continue;
                }
            }
        }
        if (battleFiled != null) {
            // slowed while an opposing sprite is on the field and this sprite carries buff 79
            for (final BattleSprite battleSprite : battleFiled.sprites) {
                if (battleSprite.team.getValue() != this.team.getValue() && this.hasBuff(79) != null) {
                    // Applied at most once, whatever the number of opposing sprites.
                    value = (int)(value * 0.8f);
                    break;
                }
            }
        }
        // Example: base 100, level 10, no buffs gives 100 + 6*15 = 190; with talent 10 at full the
        // rate is 1.15, so speed becomes (int)(190*1.15) = 218.
        this.speed.set(value + 6 * (this.level.getValue() + 5));
        if (this.talent == 32 && this.isFull) {
            rate += 0.4f;
        }
        else if (this.talent == 10 && this.isFull) {
            rate += 0.15f;
        }
        this.speed.set((int)(this.speed.getValue() * rate));
    }

    public int getHit_rate() {
        // Hit, dodge, critical and de-critical all add 5*(level+5) to their stored value: level 10
        // adds 75.
        return this.attribute[6].getValue() + 5 * (this.level.getValue() + 5);
    }

    public int getDodge() {
        return this.attribute[7].getValue() + 5 * (this.level.getValue() + 5);
    }

    public int getCritical() {
        return this.attribute[8].getValue() + 5 * (this.level.getValue() + 5);
    }

    public int getDeCritical() {
        return this.attribute[9].getValue() + 5 * (this.level.getValue() + 5);
    }

    public int getPhysic_Penetration() {
        return this.attribute[10].getValue();
    }

    public int getMagic_Penetration() {
        return this.attribute[11].getValue();
    }

    public int getCritical_Damage() {
        return this.attribute[12].getValue();
    }

    public int getCritical_Defence() {
        return this.attribute[13].getValue();
    }

    public int getFinal_Damage() {
        return this.attribute[14].getValue();
    }

    public int getDec_Damage() {
        return this.attribute[15].getValue();
    }

    /**
     * Weighted score of defensive stats: 60% of max hp, three times each defence, de-critical and
     * dodge, small weights on damage decrease and critical defence, plus the five element
     * defences.
     */
    public int getDf() {
        final int[] eDefence = this.getEDefence();
        int sum = 0;
        for (final int defence : eDefence) {
            sum += defence;
        }
        return (int)(this.maxHp.getValue() * 0.6f + this.getPhysicalDefence() * 3 + this.getMagicDefence() * 3 + this.getDeCritical() * 3 + this.getDodge() * 3 + this.getDec_Damage() * 0.24f + this.getCritical_Defence() * 0.16f + sum);
    }

    /**
     * Locks the sprite so adding cannot interleave with drawDamageText.
     */
    public void addDamageText(final String text, final int type) {
        synchronized (this) {
            this.damageTexts.add(new DamageText(text, type));
        }
    }

    /**
     * Labels stack upward: label i is drawn 1.08*size*(count-i) above the rect top, so the newest
     * sits lowest. A label whose drawText returns true is removed, and i is stepped back so the
     * next label is not skipped.
     */
    public void drawDamageText(final Canvas canvas, final Paint paint, final float size) {
        synchronized (this) {
            for (int i = 0; i < this.damageTexts.size(); ++i) {
                if (this.damageTexts.get(i).drawText(canvas, 0.8f * size + this.rect.left, 0.4f * size + this.rect.top - 1.08f * size * (this.damageTexts.size() - i), paint, size)) {
                    this.damageTexts.remove(i);
                    --i;
                }
            }
        }
    }

    /**
     * Returns the first non-null skill whose name matches exactly, or null.
     */
    Skill findSkill(final String name) {
        for (final Skill skill : this.skills) {
            if (skill != null && skill.name.equals(name)) {
                return skill;
            }
        }
        return null;
    }

    /**
     * Element 0-4 maps to attribute 16-20; -1 means no element and gives 0.
     */
    public int getEAttack(final int element) {
        if (element != -1) {
            return this.attribute[element + 16].getValue();
        }
        return 0;
    }

    public int[] getEAttack() {
        final int[] eAttack = new int[5];
        for (int i = 16; i < 21; ++i) {
            eAttack[i - 16] = this.attribute[i].getValue();
        }
        return eAttack;
    }

    /**
     * Element 0-4 maps to attribute 21-25; -1 gives 0.
     */
    public int getEDefence(final int element) {
        if (element != -1) {
            return this.attribute[element + 21].getValue();
        }
        return 0;
    }

    public int[] getEDefence() {
        final int[] eDefence = new int[5];
        for (int i = 21; i < 26; ++i) {
            eDefence[i - 21] = this.attribute[i].getValue();
        }
        return eDefence;
    }

    /**
     * Each element gains 0.3% per point of one E entry and loses 0.2% per point of another;
     * negative entries count as 0. For e 0 with E[1]=100 and E[3]=50 the factor is 1 + 0.3 - 0.1 =
     * 1.2. Any other e, including -1, gives 1.0.
     */
    public float getEAdd(final Skill skill) {
        switch (skill.e) {
            case 0: {
                return 1.0f + 0.003f * Math.max(0, this.E[1]) - 0.002f * Math.max(0, this.E[3]);
            }
            case 1: {
                return 1.0f + 0.003f * Math.max(0, this.E[4]) - 0.002f * Math.max(0, this.E[0]);
            }
            case 2: {
                return 1.0f + 0.003f * Math.max(0, this.E[3]) - 0.002f * Math.max(0, this.E[4]);
            }
            case 3: {
                return 1.0f + 0.003f * Math.max(0, this.E[0]) - 0.002f * Math.max(0, this.E[2]);
            }
            case 4: {
                return 1.0f + 0.003f * Math.max(0, this.E[2]) - 0.002f * Math.max(0, this.E[1]);
            }
            default: {
                return 1.0f;
            }
        }
    }

    /**
     * One animated damage label: characters appear one by one, grow into place, then the label
     * stays for a fixed count of frames before its owner removes it.
     */
    static class DamageText
    {
        /**
         * Indexed by type, so type must be 0-3.
         */
        static int[] colors;
        String text;
        int type;
        int scaleTime;
        /**
         * Frames left after the label is fully shown; starts at 80.
         */
        int process;
        
        static {
            DamageText.colors = new int[] { Color.WHITE, Color.YELLOW, Color.GREEN, Color.RED };
        }
        
        DamageText(final String text, final int type) {
            this.process = 80;
            this.text = text;
            this.type = type;
        }
        
        /**
         * Called once per frame. Character i starts at frame 4*i and grows over four frames from
         * scale 0.4 to 1.0, with alpha following scale (102 up to 255). For a three-character
         * label, full reveal takes 12 frames, then 80 more frames pass before this returns true.
         */
        public boolean drawText(final Canvas canvas, final float x, final float y, final Paint paint, final float size) {
            final int maxScaleTime = this.text.length() * 4;
            final int min = Math.min(this.scaleTime / 4 + 1, this.text.length());
            final int color = DamageText.colors[this.type];
            for (int i = 0; i < min; ++i) {
                final float grow = Math.min(4, this.scaleTime - i * 4) * 0.6f / 4.0f;
                final float scale = 0.4f + grow;
                final float offsetX = i * size;
                final int alpha = (int)(255.0f * scale);
                paint.setTextSize(scale * size);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                paint.setAlpha(alpha);
                // Each character is drawn filled in its color, then stroked in black; the offset
                // (0.6-grow)/2*size drops a small character by 0.3*size and none at full size.
                canvas.drawText(this.text.substring(i, i + 1), x + offsetX, y + size * (0.6f - grow) / 2.0f, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                paint.setAlpha(alpha);
                canvas.drawText(this.text.substring(i, i + 1), x + offsetX, y + size * (0.6f - grow) / 2.0f, paint);
            }
            if (this.scaleTime >= maxScaleTime) {
                return --this.process <= 0;
            }
            ++this.scaleTime;
            return false;
        }
    }
    
    /**
     * One usable skill: damage pairs, element e (-1 none), cooldown and maxCD, and a heal fraction
     * addHp used when physicalDamage is null.
     */
    static class Skill
    {
        String name;
        int id;
        EncodeInt quality;
        int[] physicalDamage;
        int[] magicDamage;
        EncodeInt CD;
        int e;
        int cover;
        int type;
        EncodeInt maxCD;
        EncodeInt strong;
        EncodeInt special;
        int hp;
        int number;
        float addHp;
        
        /**
         * Only the name checked below gets element 0 and damage scaled by quality: quality 3 gives
         * (int)(1.3*60) = 78 and (int)(1.3*150) = 195. Any other name gets the default 60/0 pair.
         */
        Skill(final String name, final int quality) {
            this.CD = new EncodeInt(0);
            this.strong = new EncodeInt(0);
            this.id = -1;
            this.name = name;
            this.quality = new EncodeInt(quality);
            this.e = -1;
            this.cover = 0;
            this.type = 0;
            this.maxCD = new EncodeInt(0);
            if (name.equals("\u843d\u96f7")) {
                this.e = 0;
                this.physicalDamage = new int[] { (int)((this.quality.getValue() * 0.1f + 1.0f) * 60.0f), (int)((this.quality.getValue() * 0.1f + 1.0f) * 150.0f) };
                this.magicDamage = new int[] { (int)((this.quality.getValue() * 0.1f + 1.0f) * 60.0f), (int)((this.quality.getValue() * 0.1f + 1.0f) * 150.0f) };
                this.number = 1;
            }
            else {
                this.physicalDamage = new int[] { 60, 0 };
                this.magicDamage = new int[] { 60, 0 };
                this.number = 1;
            }
        }
        
        /**
         * Default basic attack: id -1 and quality -1, so getBuffs returns null for it.
         */
        Skill() {
            this.CD = new EncodeInt(0);
            this.strong = new EncodeInt(0);
            this.id = -1;
            this.name = "\u666e\u653b";
            this.quality = new EncodeInt(-1);
            this.e = -1;
            this.cover = 0;
            this.type = 0;
            this.maxCD = new EncodeInt(0);
            this.physicalDamage = new int[] { 60, 0 };
            this.magicDamage = new int[] { 60, 0 };
            this.number = 1;
        }
        
        /**
         * Fixed skill with id 1580 and element 4; the caller supplies the second value of each
         * damage pair.
         */
        Skill(final int physical, final int magic) {
            this.CD = new EncodeInt(0);
            this.strong = new EncodeInt(0);
            this.id = 1580;
            this.quality = new EncodeInt(3);
            this.e = 4;
            this.cover = 1;
            this.name = "\u5929\u964d\u9668\u77f3";
            this.type = 0;
            this.number = 1;
            this.maxCD = new EncodeInt(0);
            this.number = 1;
            this.physicalDamage = new int[] { 80, physical };
            this.magicDamage = new int[] { 80, magic };
        }
        
        /**
         * Reuses skillData's quality EncodeInt rather than copying it. Type, number and special
         * come from the global skill table at the same id, so the id must index GameData.skills.
         */
        Skill(final Enemy.SkillData skillData) {
            this.CD = new EncodeInt(0);
            this.strong = new EncodeInt(0);
            this.id = skillData.id.getValue();
            this.quality = skillData.quality;
            this.e = skillData.getE();
            this.cover = skillData.getCover();
            this.name = skillData.getName();
            this.type = GameData.skills[skillData.id.getValue()].type.getValue();
            this.physicalDamage = skillData.getPhysicDamage();
            this.magicDamage = skillData.getMagicDamage();
            this.maxCD = new EncodeInt(skillData.getMaxCD());
            this.number = GameData.skills[skillData.id.getValue()].number.getValue();
            this.special = GameData.skills[this.id].special;
            if (this.physicalDamage == null) {
                // Heal skills: table addHp scaled by quality and turned into a fraction, so 50 at
                // quality 2 gives 50*1.2*0.01 = 0.6.
                this.addHp = GameData.skills[this.id].addHp.getValue() * (skillData.quality.getValue() * 0.1f + 1.0f) * 0.01f;
            }
        }
        
        Skill(final PetSkill petSkill) {
            this.CD = new EncodeInt(0);
            this.strong = new EncodeInt(0);
            this.id = petSkill.id.getValue();
            this.name = petSkill.getName();
            // Quality is copied into a new EncodeInt, so talent changes in the sprite constructors
            // do not alter the saved pet skill.
            this.quality = new EncodeInt(petSkill.quality.getValue());
            this.physicalDamage = petSkill.getPhysicDamage();
            this.magicDamage = petSkill.getMagicDamage();
            this.e = petSkill.getE();
            this.cover = petSkill.getCover();
            this.maxCD = new EncodeInt(petSkill.getMaxCD());
            this.type = petSkill.getType();
            this.number = GameData.skills[petSkill.id.getValue()].number.getValue();
            this.special = GameData.skills[this.id].special;
            if (this.physicalDamage == null) {
                // The pet skill's heal value is turned into a fraction: 40 becomes 0.4.
                this.addHp = petSkill.getAddHp() * 0.01f;
            }
        }
        
        /**
         * Type 0 skills return 1; every other type returns 0.
         */
        public int getSelectTeam() {
            if (this.type == 0) {
                return 1;
            }
            return 0;
        }
        
        public Buff[] getBuffs() {
            // Guards the table lookup: id -1 or an id past the table yields null instead of an
            // index error.
            if (this.id != -1 && this.id < GameData.skills.length) {
                return GameData.skills[this.id].buff;
            }
            return null;
        }
    }
    
    /**
     * Runtime buff state. round -1 marks a permanent buff, and the addBuff merge rules compare
     * round and level. value and value1 are read by effects such as buff 81 in getSpeed.
     */
    static class SpriteBuff
    {
        EncodeInt id;
        EncodeInt level;
        String name;
        EncodeInt round;
        EncodeInt type;
        EncodeInt value;
        EncodeInt value1;
        
        public String getInfoText() {
            return null;
        }
    }
}
