/*
 * Runs one auto-paced battle on its own thread between the player's fighting pets and an enemy
 * side. A constructor builds the sprite list, adds up team-wide bonus arrays from pet specials and
 * effort totals, derives the speed threshold, creates the battle UI and log views, and starts a
 * FightThread. run() ticks every 25 ms: while isRun holds, each living sprite's currentSpeed
 * grows, and the first to reach maxSpeed takes a turn. That turn clears isRun, chooses a skill
 * either by menu or through getAttackSkill, and applies passive talents and buff ticks. Every tick
 * also counts living sprites per team, and when one side is empty a result dialog with the rewards
 * is shown on the UI thread.
 */
package com.zalbevio.pet;

import java.util.ArrayList;

public class BattleFiled extends Thread {

    /**
     * Player pets are added first, in fight-pet order, and enemies after them. Targeting and the
     * win check tell the sides apart by each sprite's team value, and run() treats team 0 as the
     * player.
     */
    ArrayList<BattleSprite> sprites = new ArrayList<>();
    /**
     * Team-wide bonuses for the player side, one per slot index. enemyBuffs is the enemy-side copy
     * and is only filled by the level-fight constructor.
     */
    int[] buffs = new int[12];
    int[] enemyBuffs = new int[12];
    /**
     * Only slot 0 is used here. It is created at 0 once effort slot 4 reaches 240, and each player
     * turn in run() removes 10% of it with truncation, so 1000 becomes 900 but 5 stays 5.
     */
    EncodeInt[] battleTalent = new EncodeInt[10];
    EncodeInt[] enemyTalent = new EncodeInt[10];
    /**
     * The currentSpeed value a sprite must reach to act. It is set by getMaxSpeed.
     */
    EncodeInt maxSpeed;
    /**
     * Gates the speed race in run(). It is cleared when a sprite gets its turn, and the race stays
     * paused until something sets it true again.
     */
    boolean isRun = true;
    MainActivity self;

    BattleUI battleUI;
    final BattleLog battleLog;
    FightThread fightThread = new FightThread();
    Battle battle;
    /**
     * Ends the run() loop once a result has been decided.
     */
    boolean isFinish = false;
    Boss boss;
    Runnable runnable;
    /**
     * Null for table battles and set for level fights. run() uses this null check to choose the
     * reward path.
     */
    EncodeInt townLevel;

    /**
     * When set, the player side counts as having no living sprites, so the next tick ends the
     * battle as a loss.
     */
    boolean isLose;

    /**
     * Level-fight setup: the enemies are saved pets, and townLevel is passed to each enemy sprite
     * and later drives the rewards.
     */
    BattleFiled(MainActivity self, SavePet[] saveEnemys, int townLevel) {
        this.self = self;
        this.townLevel = new EncodeInt(townLevel);
        int[] playerEffort = GameData.playerSave.getTeamE();
        int[] enemyEffort = new int[5];
        // Adds up the five effort slots of every non-null enemy pet, so the enemy side gets the
        // same threshold bonuses the player side gets.
        for (SavePet pet : saveEnemys) {
            if (pet != null) {
                for (int i = 0; i < enemyEffort.length; i++) {
                    enemyEffort[i] += pet.E[i].getValue();
                }
            }
        }
        for (int id : GameData.playerSave.getFightPets()) {
            SavePet pet = GameData.playerSave.getPet(id);
            if (pet != null) {
                sprites.add(new BattleSprite(pet, playerEffort));
                // Each matching special adds base plus level times step to one bonus slot, and
                // pets stack because of +=. For example, special 15 at value 3 adds 400 + 3*40 =
                // 520 to buffs[1], and special 23 feeds both slots 9 and 10.
                switch (pet.getSpecialId()) {
                    case 15:
                        buffs[1] += 400 + pet.special.getValue() * 40;
                        break;
                    case 16:
                        buffs[2] += 400 + pet.special.getValue() * 40;
                        break;
                    case 17:
                        buffs[0] += 300 + pet.special.getValue() * 30;
                        break;
                    case 20:
                        buffs[3] += 400 + pet.special.getValue() * 40;
                        break;
                    case 21:
                        buffs[9] += 400 + pet.special.getValue() * 50;
                        break;
                    case 22:
                        buffs[10] += 400 + pet.special.getValue() * 50;
                        break;
                    case 23:
                        buffs[9] += 300 + pet.special.getValue() * 40;
                        buffs[10] += 300 + pet.special.getValue() * 40;
                        break;
                    case 7:
                        buffs[8] += 400 + pet.special.getValue() * 50;
                        break;
                    case 30:
                        buffs[6] += 400 + pet.special.getValue() * 40;
                        break;
                }
            }
        }

        for (SavePet p : saveEnemys) {
            sprites.add(new BattleSprite(p, townLevel));
        }

        // Each team effort slot at 240 or above unlocks a fixed bonus. Slot 3 grants nothing here.
        if (playerEffort[0] >= 240) buffs[3] += 500;
        if (playerEffort[1] >= 240) {
            buffs[9] += 1200;
            buffs[10] += 1200;
        }
        if (playerEffort[2] >= 240) buffs[4] += 4000;
        if (playerEffort[4] >= 240) battleTalent[0] = new EncodeInt(0);

        if (enemyEffort[0] >= 240) enemyBuffs[3] += 500;
        if (enemyEffort[1] >= 240) {
            enemyBuffs[9] += 1200;
            enemyBuffs[10] += 1200;
        }
        if (enemyEffort[2] >= 240) enemyBuffs[4] += 4000;
        if (enemyEffort[4] >= 240) enemyTalent[0] = new EncodeInt(0);

        // Must come after every sprite is added, because the threshold depends on both the summed
        // speeds and the sprite count.
        getMaxSpeed();
        // The UI and log views are created only after the sprites and maxSpeed exist, and the UI
        // receives this battle.
        battleUI = new BattleUI(self, this);
        battleLog = new BattleLog(self);

        // The back-reference is set before start() so the fight thread sees it from its first
        // step.
        fightThread.battleFiled = this;
        fightThread.start();
    }

    /**
     * Table-battle setup: the battle definition comes from GameData.battles, enemy effort and
     * enemy buffs are not computed, and townLevel stays null.
     */
    BattleFiled(MainActivity self, int index) {
        this.self = self;
        battle = GameData.battles[index];
        int[] effort = GameData.playerSave.getTeamE();
        for (int id : GameData.playerSave.getFightPets()) {
            SavePet pet = GameData.playerSave.getPet(id);
            if (pet != null) {
                sprites.add(new BattleSprite(pet, effort));
                switch (pet.getSpecialId()) {
                    case 15:
                        buffs[1] += 400 + pet.special.getValue() * 40;
                        break;
                    case 16:
                        buffs[2] += 400 + pet.special.getValue() * 40;
                        break;
                    case 17:
                        buffs[0] += 300 + pet.special.getValue() * 30;
                        break;
                    case 20:
                        buffs[3] += 400 + pet.special.getValue() * 40;
                        break;
                    case 21:
                        buffs[9] += 400 + pet.special.getValue() * 50;
                        break;
                    case 22:
                        buffs[10] += 400 + pet.special.getValue() * 50;
                        break;
                    case 23:
                        buffs[9] += 300 + pet.special.getValue() * 40;
                        buffs[10] += 300 + pet.special.getValue() * 40;
                        break;
                    case 7:
                        buffs[8] += 400 + pet.special.getValue() * 50;
                        break;
                    case 30:
                        buffs[6] += 400 + pet.special.getValue() * 40;
                        break;
                }
            }
        }

        // Each data entry adds number copies of one enemy id, so an entry with number 3 adds three
        // sprites.
        for (Battle.BattleData data : battle.data) {
            for (int i = 0; i < data.number.getValue(); i++) {
                sprites.add(new BattleSprite(data.id.getValue()));
            }
        }
        if (effort[0] >= 240) buffs[3] += 500;
        if (effort[1] >= 240) {
            buffs[9] += 1200;
            buffs[10] += 1200;
        }
        if (effort[2] >= 240) buffs[4] += 4000;
        if (effort[4] >= 240) battleTalent[0] = new EncodeInt(0);

        getMaxSpeed();
        battleUI = new BattleUI(self, this);
        battleLog = new BattleLog(self);

        fightThread.battleFiled = this;
        fightThread.start();
    }

    /**
     * maxSpeed is the summed speed times 2 times (12 minus the sprite count). For example, four
     * sprites with total speed 400 give 400*2*8 = 6400, so a sprite with speed 100 at normal rate
     * needs 64 ticks, about 1.6 s.
     */
    public void getMaxSpeed() {
        int speed = 0;
        for (BattleSprite s : sprites) {
            speed += s.speed.getValue();
        }
        maxSpeed = new EncodeInt(speed * 2 * (12 - sprites.size()));
    }

    /**
     * Chooses the first skill from index 1 upward whose CD is 0, falling back to skills[0] without
     * checking its CD. For a single-target skill (cover 0), type 1 targets the user, type 0
     * targets the first living sprite of the other team in list order, and any other type targets
     * the wounded living ally missing the most HP. Multi-target skills return a null target.
     */
    public BattleUI.SkillShow getAttackSkill(BattleSprite sprite) {
        //技能
        BattleSprite.Skill skill = null;
        for (int i = 1; i < sprite.skills.length; i++) {
            if (sprite.skills[i] != null && sprite.skills[i].CD.getValue() == 0) {
                skill = sprite.skills[i];
                break;
            }
        }
        //目标
        BattleSprite targe = null;
        if (skill == null) skill = sprite.skills[0];
        if (skill.cover == 0) {
            if (skill.type == 1) {
                targe = sprite;
            } else if (skill.type == 0) {
                for (BattleSprite spt : sprites) {
                    if (spt.getHp() > 0 && spt.team.getValue() != sprite.team.getValue()) {
                        targe = spt;
                        break;
                    }
                }
            } else {
                // The strict > keeps the earlier ally on ties and skips allies at full HP. For
                // example, an ally at 800/1000 (missing 200) loses to one at 300/1000 (missing
                // 700).
                int lostHp = 0;
                for (BattleSprite spt : sprites) {
                    if (spt.getHp() < spt.maxHp.getValue() && spt.getHp() > 0) {
                        if (spt.team.getValue() == sprite.team.getValue()) {
                            if (spt.maxHp.getValue() - spt.getHp() > lostHp) {
                                lostHp = spt.maxHp.getValue() - spt.getHp();
                                targe = spt;
                            }
                        }
                    }
                }
            }
            // With no valid target, the chosen ready skill gets CD 1, so the recursive call skips
            // it and tries the next ready skill or skills[0].
            if (targe == null) {
                skill.CD.add(1);
                return getAttackSkill(sprite);
            }
        }
        return new BattleUI.SkillShow(sprite, skill, targe);
    }

    /**
     * Publishes the chosen action to the UI. Talent 22 lets allies join in: when the skill is a
     * single-target type-0 skill, each other living teammate that wins a 2000 + level*100 roll
     * also uses its basic skill on the same target.
     */
    void skillShow(BattleUI.SkillShow skillShow) {
        battleUI.skillShow = skillShow;
        if (skillShow.sprite.talent == 22) {
            for (BattleSprite sprite : sprites) {
                if (skillShow.skill.type == 0 && skillShow.skill.cover == 0 && sprite.team.getValue() == skillShow.sprite.team.getValue() && sprite.getHp() > 0 && Function.probability(2000 + skillShow.sprite.talentLevel * 100) && sprite != skillShow.sprite) {
                    sprite.skillShow = new BattleUI.SkillShow(sprite, sprite.skills[0], skillShow.target);
                    // When the actor is full, each joining ally also heals 15% of its missing HP,
                    // so 4000 missing gives +600, and it gains buff 97.
                    if (skillShow.sprite.isFull) {
                        int hp = (int) ((sprite.maxHp.getValue() - sprite.getHp()) * 0.15f);
                        sprite.addHp(hp);
                        sprite.addDamageText("+" + hp, 2);
                        sprite.addBuff(97, "伤害强化", 0, 1, 3, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Thread body: it loops in 25 ms ticks until isFinish, and any exception, including an
     * interrupted sleep, is rethrown wrapped in a RuntimeException.
     */
    @Override
    public void run() {
        try {
            int count = 0;
            while (!isFinish) {
                Thread.sleep(25);
                if (isRun) {
                    int speedRate = 1;
                    // Double speed scales both the speed gain and the talent-10 meter.
                    if (GameData.playerSave.addSpeed) speedRate = 2;
                    for (BattleSprite s : sprites) {
                        if (s.getHp() > 0) {
                            // A full talent-10 sprite charges its fight meter by 20 per tick up to
                            // 5000, then switches to isFight and drains 25 per tick down to 0. At
                            // rate 1 that is 250 ticks charging and 200 draining.
                            if (s.talent == 10 && s.isFull) {
                                if (s.isFight) {
                                    s.fight -= 25 * speedRate;
                                    if (s.fight <= 0) s.isFight = false;
                                } else {
                                    s.fight += 20 * speedRate;
                                    if (s.fight >= 5000) s.isFight = true;
                                }
                            }

                            s.currentSpeed.add(s.speed.getValue() * speedRate);
                            // Sprites are checked in list order, and the break at the end of this
                            // block means at most one sprite acts per tick. Later sprites get no
                            // speed gain in that tick.
                            if (s.currentSpeed.getValue() >= maxSpeed.getValue()) {
                                s.buffCD = Math.max(s.buffCD - 1, 0);
                                s.currentSpeed.set(maxSpeed.getValue());
                                s.skillCD();
                                // Stops all speed gain until the pending action resumes the race.
                                isRun = false;
                                if (s.team.getValue() == 0) {
                                    if (battleTalent[0] != null)
                                        battleTalent[0].add((int) (-battleTalent[0].getValue() * 0.1f));
                                    // A player sprite in manual mode opens the skill menu with a
                                    // display time of 1100. A player sprite in auto mode, or any
                                    // enemy, has its skill chosen immediately by getAttackSkill.
                                    if (!GameData.playerSave.isAuto) {
                                        battleUI.currentSprite = s;
                                        battleUI.skillShowTime = 1100;
                                        battleUI.skillOpen = true;
                                    } else {
                                        battleUI.currentSprite = s;
                                        skillShow(getAttackSkill(s));
                                        battleUI.isSelect = false;
                                        battleUI.skillOpen = false;
                                    }
                                } else {
                                    battleUI.currentSprite = s;
                                    skillShow(getAttackSkill(s));
                                    battleUI.isSelect = false;
                                    battleUI.skillOpen = false;
                                }

                                //被动
                                s.addAtk *= 0.7f;
                                if (s.talent != 3) s.addDef *= 0.7f;
                                switch (s.talent) {
                                    case 19:
                                        // Talent 19 rolls for buff 76 or 77 with even odds. Once a
                                        // full sprite holds both and lacks buff 92, all its skill
                                        // CDs reset, and adding 92 prevents a repeat.
                                        if (Function.probability(2500 + s.talentLevel * 150)) {
                                            if (Function.probability(5000)) {
                                                //日曜
                                                s.addBuff(76, "日曜", 0, s.talentLevel, 3, 0, 0);
                                            } else {
                                                //月华
                                                s.addBuff(77, "月华", 0, s.talentLevel, 3, 0, 0);
                                            }
                                        }
                                        //日月轮转
                                        if (s.isFull && s.hasBuff(92) == null && s.hasBuff(76) != null && s.hasBuff(77) != null) {
                                            for (BattleSprite.Skill skill : s.skills) {
                                                if (skill != null) skill.CD.set(0);
                                            }
                                            s.addBuff(92, "日月轮转", 0, 0, -1, 0, 0);
                                        }
                                        break;
                                    case 30:
                                        // The shield grows by maxHp*(0.05 + level*0.005 +
                                        // getCostHpPercent()/5*0.008) and is capped at 60% of
                                        // maxHp. For example, maxHp 10000, level 4 and a percent
                                        // of 0 give 700, with a cap of 6000.
                                        int shield = (int) (s.maxHp.getValue() * (0.05f + s.talentLevel * 0.005f + s.getCostHpPercent() / 5 * 0.008f));
                                        s.energyShield.add(shield);
                                        if (s.energyShield.getValue() > s.maxHp.getValue() * 0.6f)
                                            s.energyShield.set((int) (s.maxHp.getValue() * 0.6f));
                                        break;
                                    case 23:
                                        if (Function.probability(1800 + s.talentLevel * 150))
                                            s.addBuff(79, "极寒领域", 0, 0, 3, 0, 0);
                                        break;
                                }

                                //结算buff效果
                                for (int i = 0; i < s.buffs.size(); i++) {
                                    BattleSprite.SpriteBuff buff = s.buffs.get(i);
                                    int hp;
                                    switch (buff.id.getValue()) {
                                        // Each tick case turns the buff level into an HP change,
                                        // and the amount returned by addHp decides the floating
                                        // text: negative values show as damage (style 3), positive
                                        // ones as healing (style 2).
                                        case 90:
                                            hp = s.addHp(-500 * buff.level.getValue());
                                            if (hp < 0) s.addDamageText(String.valueOf(hp), 3);
                                            break;
                                        case 54:
                                            hp = s.addHp((int) ((s.maxHp.getValue() - s.getHp()) * 0.03f * buff.level.getValue()));
                                            if (hp > 0) s.addDamageText("+" + hp, 2);
                                            break;
                                        case 53:
                                            hp = s.addHp((int) (s.maxHp.getValue() * 0.01f * buff.level.getValue()));
                                            if (hp > 0) s.addDamageText("+" + hp, 2);
                                            break;
                                        case 70:
                                            hp = s.addHp((int) (-s.getHp() * 0.01f * buff.level.getValue()));
                                            if (hp < 0) s.addDamageText(String.valueOf(hp), 3);
                                            break;
                                        case 78:
                                            // Buff 78 counts value up each turn and caps it at 6,
                                            // so value equals 5 only once per buff here. On that
                                            // turn a full sprite scales maxHp and every attribute
                                            // by 1.12, sets attribute[0] to the new maxHp, and
                                            // drops all buffs of type 1.
                                            if (buff.value.getValue() == 5 && s.isFull) {
                                                s.maxHp.set((int) (s.maxHp.getValue() * 1.12f));
                                                for (int j = 0; j < s.attribute.length; j++) {
                                                    s.attribute[j].set((int) (s.attribute[j].getValue() * 1.12f));
                                                }
                                                s.attribute[0].set(s.maxHp.getValue());
                                                for (int j = 0; j < s.buffs.size(); j++) {
                                                    if (s.buffs.get(j).type.getValue() == 1) {
                                                        // Removing an entry before i shifts the current buff
                                                        // down, so i is moved back with it, and j--
                                                        // re-checks the entry that slid into slot j.
                                                        if (j < i) i--;
                                                        s.buffs.remove(j);
                                                        j--;
                                                    }
                                                }
                                            }
                                            buff.value.set(Math.min(buff.value.getValue() + 1, 6));
                                            break;
                                        case 89:
                                            // Damage is 1% per level of max(maxHp, 200000), but at
                                            // least 1000 per level. For example, level 2 with
                                            // maxHp 50000 gives -4000.
                                            hp = s.addHp((int) Math.min(-Math.max(s.maxHp.getValue(), 200000) * 0.01f * buff.level.getValue(), -1000 * buff.level.getValue()));
                                            if (hp < 0) s.addDamageText(String.valueOf(hp), 3);
                                            break;
                                        case 85:
                                            // Healing is min(200000, maxHp)*(0.02 + level*0.004) +
                                            // 1000 + level. For example, maxHp 100000 at level 5
                                            // gives 4000 + 1005 = 5005.
                                            hp = (int) (Math.min(200000, s.maxHp.getValue()) * (0.02f + buff.level.getValue() * 0.004f)) + 850 + 150 + buff.level.getValue();
                                            hp = s.addHp(hp);
                                            if (hp > 0) s.addDamageText("+" + hp, 2);
                                            break;
                                    }
                                }
                                // Damage from the acting sprite's own buff ticks leaves
                                // attribute[0] at 1 rather than ending the turn at zero or below.
                                if (s.getHp() <= 0) s.attribute[0].set(1);
                                s.getSpeed(this);
                                break;
                            }
                        }
                    }
                }

                // The battle view is redrawn every tick and the log every fifth tick, which is
                // every 125 ms.
                battleUI.postInvalidate();
                count++;
                if (count >= 5) {
                    battleLog.postInvalidate();
                    count = 0;
                }

                // Living sprites are counted every tick, even while the race is paused.
                int pAlive = 0;
                int eAlive = 0;

                for (BattleSprite spt : sprites) {
                    if (spt.getHp() > 0) {
                        if (spt.team.getValue() == 0) pAlive++;
                        else eAlive++;
                    }
                }

                if (isLose) pAlive = 0;

                // A loss keeps redrawing for 80 more ticks (about 2 s), stops the fight thread,
                // and then builds the dialog on the UI thread with no items.
                if (pAlive == 0) {
                    for (int i = 0; i < 80; i++) {
                        Thread.sleep(25);
                        battleUI.postInvalidate();
                    }
                    isFinish = true;
                    fightThread.isRun = false;
                    self.runOnUiThread(() -> {
                        BattleResultDialog dialog = new BattleResultDialog(self, sprites, null, 0, 0, 0, false);
                        dialog.show();
                        dialog.runnable = runnable;
                    });
                } else if (eAlive == 0) {
                    for (int i = 0; i < 80; i++) {
                        Thread.sleep(25);
                        battleUI.postInvalidate();
                    }
                    isFinish = true;
                    fightThread.isRun = false;
                    self.runOnUiThread(() -> {

                        // A table battle rolls drops only when there is no boss or the player has
                        // enough energy, in which case the boss cost is paid first. Battle exp and
                        // money are passed to the dialog either way.
                        ArrayList<SaveItem> items = new ArrayList<>();
                        //正常战斗
                        if (townLevel == null) {

                            if (boss == null || GameData.playerSave.energy.getValue() >= boss.cost.getValue()) {
                                if (boss != null) {
                                    GameData.playerSave.energy.add(-boss.cost.getValue());
                                }

                                for (Battle.Drop drop : battle.drop) {
                                    if (Function.probability(drop.probability.getValue())) {
                                        // A drop without a quality uses the two-argument SaveItem.
                                        if (drop.quality == null)
                                            items.add(new SaveItem(drop.id.getValue(), drop.number.getValue()));
                                        else
                                            items.add(new SaveItem(drop.id.getValue(), drop.quality.getValue(), drop.number.getValue()));
                                    }
                                }
                            }

                            BattleResultDialog dialog = new BattleResultDialog(self, sprites, items, battle.exp.getValue(), battle.money.getValue(), 0, true);
                            dialog.boss = boss;
                            dialog.show();
                            dialog.runnable = runnable;
                        }
                        //按层级结算
                        else {
                            // Level rewards scale with townLevel. At level 4, item 313 comes in a
                            // stack of 2 with chance 3000 and otherwise 1, item 314 has chance
                            // 1700, and item 305 has chance 1800.
                            if (Function.probability(1000 + townLevel.getValue() * 500)) {
                                items.add(new SaveItem(313, 2));
                            } else items.add(new SaveItem(313, 1));

                            if (Function.probability(500 + townLevel.getValue() * 300)) {
                                items.add(new SaveItem(314, 1));
                            }

                            if (Function.probability(1000 + townLevel.getValue() * 200)) {
                                items.add(new SaveItem(305, 1));
                            }

                            // Clearing a level advances currentLevel and raises maxLevel when it
                            // is passed.
                            GameData.playerSave.currentLevel.add(1);
                            if (GameData.playerSave.currentLevel.getValue() > GameData.playerSave.maxLevel.getValue()) {
                                GameData.playerSave.maxLevel.set(GameData.playerSave.currentLevel.getValue());
                            }

                            BattleResultDialog dialog = new BattleResultDialog(self, sprites, items, 50000, 20000, 0, true);
                            dialog.boss = new Boss();
                            dialog.show();
                            dialog.runnable = runnable;
                        }

                    });
                }
            }
        } catch (Exception e) {
            // Wrapping lets the checked exceptions from run() escape the thread, which ends the
            // loop.
            throw new RuntimeException(e);
        }
    }
}
