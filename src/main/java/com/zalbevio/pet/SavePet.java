/*
 * Holds one player-owned pet's saved state and derives its stats, texts and score from that state
 * plus the GameData tables. Construction draws talent candidates, the sText mark string, a trait,
 * abilities and E values, then sets or simulates levels while rolling skills, applying evolutions
 * and filling talent slots; addExp repeats the same per-level steps during play. Most numbers are
 * EncodeInt values read with getValue and changed with add or set. Many methods index
 * GameData.pets with the current id, so an evolution changes every later lookup. getAttribute
 * folds abilities, equipment, suits, talents, trait and team members into a 32-entry stat array,
 * and getPoint sums a score from similar sources.
 */
package com.zalbevio.pet;

import java.util.ArrayList;
import java.util.Random;

public class SavePet {
    /**
     * Drawn from GameData.playerSave.petUid in the (id, lv) constructor and matched against
     * fightPets entries by getPetIndex; the other two constructors leave it at 0.
     */
    int uid;
    /**
     * Runs from 0 up to the cap of 99 that addExp enforces; learnTalent, the sText marks, skill
     * learning and the stat formulas all read it.
     */
    EncodeInt level;
    /**
     * Experience carried toward GameData.petMaxExp[level]; addExp subtracts each threshold it
     * passes, so only the remainder is kept.
     */
    EncodeInt exp = new EncodeInt(0);
    /**
     * Count of '0' marks in sText at levels already reached; addExp adds one per mark, and many
     * talent texts and stat multipliers scale with it.
     */
    EncodeInt special;
    /**
     * Five values; a skill whose e is k can only be learned while E[k] is positive, and
     * getAttribute sums team values per index into allE.
     */
    EncodeInt[] E;
    /**
     * Five values; rollAbility draws value i between the pet table pair ability[2i] and ability[2i
     * + 1], and each evolution rescales them.
     */
    EncodeInt[] ability;
    /**
     * Learned talent ids, one slot per 20 levels; stays null until learnTalent first has a slot to
     * create.
     */
    EncodeInt[] talent;
    /**
     * Index into GameData.pets; evolution replaces it, which changes every later table lookup
     * through it.
     */
    EncodeInt id;
    EncodeInt luck;
    /**
     * Five talent ids drawn once at construction, each of a different talent type; -1 marks a slot
     * not drawn yet. Slot i of talent always takes tList[i].
     */
    int[] tList = new int[]{-1, -1, -1, -1, -1};
    /**
     * 0 to 22 from nextInt(23); selects the text in getTraitText and the modifiers in the trait
     * switch of getAttribute.
     */
    EncodeInt trait;
    /**
     * Gates the team-wide bonuses of talents 9, 15 and 27 in getAttribute and adds 5000 in
     * getPoint.
     */
    boolean maxFull;
    /**
     * Enables the pet table's own attribute rows and some talent bonuses in getAttribute, and adds
     * 5000 in getPoint.
     */
    boolean isFull;
    /**
     * Six slots; null slots are skipped by every reader, and removeEquipment clears a slot by
     * reference.
     */
    SaveItem[] equipments = new SaveItem[6];
    /**
     * Five equip slots, filled at the first null when a skill is learned; the aid constructor
     * replaces the array with one of aid's length.
     */
    PetSkill[] eqSkills = new PetSkill[5];
    /**
     * Every learned skill; hasSkill searches it so the same skill id is not learned twice.
     */
    ArrayList<PetSkill> skills = new ArrayList<>();
    /**
     * Twenty '0' or '1' marks, one per block of five levels; mark k is checked when the level
     * reaches 5k + 4.
     */
    String sText = "";

    /**
     * Maps the species' talent number from the pet table to a fixed skill id, or -1 when that
     * talent has none; constructors use a result other than -1 to grant that skill at quality 4.
     */
    public int getFullSkill() {
        return switch (GameData.pets[id.getValue()].talent.getValue()) {
            case 1 -> 163;
            case 2 -> 164;
            case 4 -> 165;
            case 5 -> 166;
            case 6 -> 167;
            case 7 -> 168;
            case 8 -> 169;
            case 12 -> 170;
            case 29 -> 171;
            case 30 -> 172;
            case 35 -> 173;
            default -> -1;
        };
    }

    /**
     * Returns fixed text for the species' talent number and null for numbers without a case.
     * Talent 0 chooses by the first positive E in index order, so a pet with both E[0] and E[3]
     * positive gets the E[0] text.
     */
    public String getFullInfo() {
        switch (GameData.pets[id.getValue()].talent.getValue()) {
            case 0:
                if (E[0].getValue() > 0) {
                    return "暴击率提升12%，暴击后伤害提升25%";
                }
                if (E[1].getValue() > 0) {
                    return "造成的伤害无法被闪避，且攻击无视敌方28%防御";
                }
                if (E[2].getValue() > 0) {
                    return "使用治疗技能时，全攻击提升40%;使用伤害技能时，全穿透提升500点";
                }
                if (E[3].getValue() > 0) {
                    return "伤害输出提升35%，且攻击带有水元素的敌人不会被抵抗";
                }
                if (E[4].getValue() > 0) {
                    return "全防御提升20%，且防御属性的25%将会被转换为攻击，同时无法被木元素克制";
                }
                // Talent 0 with no positive E, and talent 2 below, leave the switch and return the
                // text on the final line.
                break;
            case 2:
                break;
            case 3:
                return "攻击敌方时，降低敌方8%防御，自身攻击提升8%，当自身受到攻击时，攻击提升的效果将会衰减至60%;当自身受到攻击时，降低敌方8%攻击，自身防御提升10%，此效果将会随敌方减益效果每个行动回合依次衰减";
            case 5:
                return "每受到一点伤害，都将为自身累计一点岩甲";
            case 9:
                return "伤害输出提升28%，且自身每拥有500点法穿属性，提升100点法攻，同时为全队其他成员提升600点法攻";
            case 10:
                return "自身将会随战斗时间累计提升战意值，战意值将会提升攻防属性加成，最高40%。且战意达到满值后，自身将进入狂暴，狂暴状态攻防锁定40%提升，且额外提升20%伤害输出，15%伤害减免,15%行动速度，期间战意值将不断衰减，且受到攻击后，将根据伤害量回复战意值";
            case 11:
                return "当自身血量低于40%后，立即回复物攻/法攻数值总和两倍的血量，同时获得背水状态，所受伤害降低40%，攻击力提升60%，冷却6回合";
            case 13:
                return "使用治疗技能后，有20%概率使被治疗目标立即行动";
            case 14:
                return "敌方防御值越高，自身造成的伤害越高";
            case 15:
                return "自身每10000点血量上限都将提供自身60点韧性加成，同时为全队其他成员提供300点韧性，每受到200点伤害后，自身将会获得一点充能，当充能数达到100点后，下一次攻击将会对敌方全体额外释放一次天降陨石";
            case 16:
                return "使用金属性技能，暴击率提升15%，暴击后伤害额外提升25%;使用木属性技能，将无视敌方30%防御";
            case 17:
                return "伤害输出提升20%，击杀目标后可将其引爆，对敌方全体造成该目标最大血量15%真实伤害";
            case 18:
                return "当炎魂层数达到5层后，伤害输出提升30%;地魂层数达到5层后，伤害减免提升25%";
            case 19:
                return "当日耀、月华状态同时存在时，所有技能冷却立即清空，同时获得日月轮转状态：敌方剩余血量如果大于50%，自身全系攻击翻倍，且无视敌方元素抗性;若小于50%，则全攻击提升40%;";
            case 20:
                return "当奋战层数达到6层后，血量立即回复至满状态，同时清空所有负面状态，自身全属性获得12%提升";
            case 21:
                return "全技能最大冷却CD-1，且每次使用技能后，都将对本次技能进行强化，技能效果提升20%，每个技能最多被强化3次";
            case 22:
                return "每有一名己方目标联合进攻时，自身回复15%已损生命，联合进攻目标获得伤害强化，伤害输出提升10%，持续3回合";
            case 23:
                return "自身伤害输出提升15%，当极寒领域存在时，全队伤害输出额外提升10%，且自身使用治疗技能必定暴击";
            case 24:
                return "伤害输出提升20%，同时自身血量每降低5%，伤害输出提升3%，暴击率提升2%";
            case 25:
                return "伤害输出提升10%，进入战斗后，自身所有已装备技能品质+1，最高为红色品质";
            case 26:
                return "天赋能力获得解放，目标血量低于50%同样获得增伤效果，且自身存活时，全场敌方都将被压制，受到伤害提升10%，伤害输出降低15%";
            case 27:
                return "伤害输出提升28%，且自身每拥有500点物穿属性，提升100点物攻，同时为全体其他成员提升600点物攻";
            case 28:
                return "每次战斗开始获得龙威状态，提升50%伤害/治疗增幅，每受到3%自身最大生命伤害时，将转换1%伤害增幅为伤害减免，最高可将30%伤害增幅转换为伤害减免";
            case 30:
                return "魔灵之魂获得解放，造成伤害的20%同样可转换为等量魔灵护盾";
            case 31:
                return "攻击提升最大生命2%";
            case 32:
                return "战斗中行动条积累速度提升40%";
            case 33:
                return "回复效率提升30%，暴击率提升10%，且对于速度低于自身的目标，伤害输出提升20%";
            case 34:
                return "伤害输出提升15%，且命中目标当前行动条越低，造成的伤害越高";
            case 35:
                return "攻击目标后，将为其叠加一层灼烧，每回合扣除500*层数的伤害，且场中每存在一层灼烧，自身伤害提升3%";
            default:
                return null;
        }
        return "每触发一次连击,叠加一层疾风印记，最多叠加五层";
    }

    /**
     * Each value is drawn uniformly from the table minimum to maximum inclusive: with the pair 100
     * and 150, nextInt(51) gives 0 to 50, so the result lies in 100..150. nextInt throws if the
     * maximum is below the minimum. The current id picks the table row, so abilities must be
     * rolled before any evolution.
     */
    public void rollAbility() {
        for (int i = 0; i < ability.length; i++) {
            ability[i] = new EncodeInt(GameData.pets[id.getValue()].ability[i * 2].getValue() + new Random().nextInt(GameData.pets[id.getValue()].ability[i * 2 + 1].getValue() - GameData.pets[id.getValue()].ability[i * 2].getValue() + 1));
        }
    }

    /**
     * Reads the name through the current id, so it changes after evolution.
     */
    public String getName() {
        return GameData.pets[id.getValue()].name;
    }

    /**
     * Maps each trait 0 to 22 to a fixed text; a value outside that range falls through to null.
     */
    public String getTraitText() {
        switch (trait.getValue()) {
            case 0:
                return "生命+3%";
            case 1:
                return "物攻+10%、法攻-8%";
            case 2:
                return "物攻+10%、闪避-10%";
            case 3:
                return "物攻+10%、法防-10%";
            case 4:
                return "物攻+10%、速度-10%";
            case 5:
                return "法攻+10%、物攻-8%";
            case 6:
                return "法攻+10%、物防-10%";
            case 7:
                return "法攻+10%、闪避-10%";
            case 8:
                return "法攻+10%、速度-10%";
            case 9:
                return "速度+10%、闪避+10%、全攻击-8%";
            case 10:
                return "速度+15%、命中-10%";
            case 11:
                return "暴击伤害+15%、抗会心-8%";
            case 12:
                return "会心+15%、法防-10%";
            case 13:
                return "会心+15%、物防-10%";
            case 14:
                return "会心免伤+15%、会心-8%";
            case 15:
                return "命中+5%";
            case 16:
                return "生命+10%、法攻-8%";
            case 17:
                return "生命+10%、物攻-8%";
            case 18:
                return "伤害抵消+10%、命中-8%";
            case 19:
                return "最终伤害+10%、生命-6%";
            case 20:
                return "全系攻击+1*等级、全防御-5%";
            case 21:
                return "全系抗性+1*等级、会心-8%";
            case 22:
                return "韧性+200、命中-8%";
        }
        return null;
    }

    /**
     * Counts '0' marks for every level 4, 9, 14, ... up to the current level, mapping level i to
     * sText index i / 5. At level 14 it checks indices 0, 1 and 2; at 99 all twenty. addExp keeps
     * special equal to this count as levels are gained one at a time.
     */
    public int getSpecialLevel() {
        int count = 0;
        for (int i = 4; i <= level.getValue(); i = i + 5) {
            if (sText.charAt(i / 5) == '0') count++;
        }
        return count;
    }


    /**
     * Scales each E by the player's addE factor for the team that contains this pet (getPetIndex,
     * -1 when none) and truncates: E 25 with a factor of 1.3 gives 32. The stored E values are not
     * changed.
     */
    public int[] getE() {
        float addE = GameData.playerSave.getAddE(getPetIndex());
        int[] E = new int[5];
        for (int i = 0; i < E.length; i++) {
            E[i] = (int) (this.E[i].getValue() * addE);
        }
        return E;
    }

    /**
     * Same scaling with a factor supplied by the caller, so no team lookup happens.
     */
    public int[] getE(float addE) {
        int[] E = new int[5];
        for (int i = 0; i < E.length; i++) {
            E[i] = (int) (this.E[i].getValue() * addE);
        }
        return E;
    }

    /**
     * Compares by skill id rather than by object and ignores empty slots.
     */
    public boolean hasEqSkill(PetSkill sk) {
        for (PetSkill ps : eqSkills) {
            if (ps != null && ps.id.getValue() == sk.id.getValue()) return true;
        }
        return false;
    }

    /**
     * Places the ability sum between the table's minimum sum (even indices) and maximum sum (odd
     * indices), raises that fraction to 0.6, which lifts mid-range fractions, and scales it to
     * 100. With minimum 300, maximum 500 and a sum of 400, the fraction 0.5 gives 0.5^0.6 ≈ 0.66,
     * returned as 65. Abilities set above the table maxima, as the rate-based constructors can do,
     * give more than 100.
     */
    public int getPerfect() {
        int sum = 0;
        for (EncodeInt ein : ability) {
            sum += ein.getValue();
        }
        int minSum = 0;
        int maxSum = 0;
        for (int i = 0; i < GameData.pets[id.getValue()].ability.length; i++) {
            if (i % 2 == 1) {
                maxSum += GameData.pets[id.getValue()].ability[i].getValue();
            } else {
                minSum += GameData.pets[id.getValue()].ability[i].getValue();
            }
        }
        return (int) (Math.pow(((double) (sum - minSum) / (maxSum - minSum)), 0.6) * 100);
    }

    /**
     * Linear search of the learned list by skill id.
     */
    public boolean hasSkill(int id) {
        for (PetSkill sk : skills) {
            if (sk.id.getValue() == id) return true;
        }
        return false;
    }

    /**
     * rollSkill hands the result to Function.probability. With physic data it multiplies the pet's
     * E for the skill's element by ability[1] × physic[0] + ability[2] × magic[0] and by the
     * skill's learn probability, then scales by 0.0000004 and truncates; that branch reads
     * magic[0] too, so both arrays must be present. Without physic data it is E × 5, so E 20 gives
     * 100.
     */
    public int getSkillProbability(Skill sk) {
        if (sk.physic != null) {
            return (int) (E[sk.e.getValue()].getValue() * (ability[1].getValue() * sk.physic[0].getValue() + ability[2].getValue() * sk.magic[0].getValue()) * sk.getLearnProbability() * 0.0000004f);
        } else {
            return E[sk.e.getValue()].getValue() * 5;
        }
    }

    /**
     * Tries quality 3, then 2, then 1, each with its own Function.probability(2000) draw, and
     * returns the first that succeeds; 0 when all three fail.
     */
    private int getSkillQuality() {
        for (int i = 3; i > 0; i--) {
            if (Function.probability(2000)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * True only at levels 4, 19, 39, 59 and 79 while fewer than 1, 3, 5, 7 or 9 skills are known;
     * rollSkill then adds one guaranteed skill.
     */
    public boolean isLessLearn() {
        return (level.getValue() == 4 && skills.isEmpty()) || (level.getValue() == 19 && skills.size() < 3) || (level.getValue() == 39 && skills.size() < 5) || (level.getValue() == 59 && skills.size() < 7) || (level.getValue() == 79 && skills.size() < 9);
    }

    /**
     * Learns every non-boss skill whose element E is positive and that isLearn allows at the
     * current level, each at quality 3, with no random draw. Once all five equip slots are taken,
     * further skills go into the list only.
     */
    public void maxSkill() {
        for (Skill sk : GameData.skills) {
            // The & evaluates both sides, but the outcome equals that of &&; sk.e must index one
            // of the five E values.
            if (E[sk.e.getValue()].getValue() > 0 & !sk.isBoss) {
                if (sk.isLearn(level.getValue()) && !hasSkill(sk.id.getValue())) {
                    PetSkill ps = new PetSkill(sk.id.getValue(), 3, SavePet.this);
                    skills.add(ps);
                    for (int i = 0; i < eqSkills.length; i++) {
                        if (eqSkills[i] == null) {
                            eqSkills[i] = ps;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * First pass: each eligible skill not yet known is learned with the chance from
     * getSkillProbability and a quality from getSkillQuality, then equipped in the first empty
     * slot if any. The second pass runs only when isLessLearn reports a shortfall.
     */
    public void rollSkill() {
        ArrayList<Integer> p = new ArrayList<>();
        for (Skill sk : GameData.skills) {
            if (E[sk.e.getValue()].getValue() > 0 & !sk.isBoss) {
                if (sk.isLearn(level.getValue()) && Function.probability(getSkillProbability(sk)) && !hasSkill(sk.id.getValue())) {
                    PetSkill ps = new PetSkill(sk.id.getValue(), getSkillQuality(), SavePet.this);
                    skills.add(ps);
                    for (int i = 0; i < eqSkills.length; i++) {
                        if (eqSkills[i] == null) {
                            eqSkills[i] = ps;
                            break;
                        }
                    }
                }
            }
        }
        // Checked after the first pass, so skills learned there count toward the threshold.
        if (isLessLearn()) {
            for (Skill sk : GameData.skills) {
                // Unlike the first pass, this candidate list skips the learn probability.
                if (E[sk.e.getValue()].getValue() > 0 && !sk.isBoss && sk.isLearn(level.getValue()) && !hasSkill(sk.id.getValue())) {
                    p.add(sk.id.getValue());
                }
            }
            // With no candidate left, the guarantee is skipped.
            if (p.isEmpty()) return;
            // The list holds skill ids, but here they index GameData.skills, so skill ids must
            // equal their array positions. Only one skill is added, so a pet at level 19 with one
            // skill still has two afterwards.
            PetSkill ps = new PetSkill(GameData.skills[p.get(new Random().nextInt(p.size()))].id.getValue(), getSkillQuality(), SavePet.this);
            // Equipped only when a slot is free, as in the first pass.
            skills.add(ps);
            for (int i = 0; i < eqSkills.length; i++) {
                if (eqSkills[i] == null) {
                    eqSkills[i] = ps;
                    break;
                }
            }
        }
    }

    /**
     * True when any drawn entry (not -1) has the same talent type as tid. The constructors redraw
     * until this is false, so GameData.talents must hold at least five distinct types or their
     * loop never ends.
     */
    public boolean hasTalent(int[] iList, int tid) {
        for (int i : iList) {
            if (i != -1) {
                if (GameData.talents[i].type.getValue() == GameData.talents[tid].type.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same type test over EncodeInt slots, skipping null entries.
     */
    public boolean hasTalent(EncodeInt[] iList, int tid) {
        for (EncodeInt i : iList) {
            if (i != null) {
                if (GameData.talents[i.getValue()].type.getValue() == GameData.talents[tid].type.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a level 99 pet at once. The trait parameter only sets the ability factor 0.6 + trait
     * × 0.02, while the stored trait is drawn at random. With a table maximum of 200, rate 1.0 and
     * trait 10, the ability becomes 200 × 0.8 = 160.
     */
    SavePet(int id, float rate, int trait) {
        this.id = new EncodeInt(id);
        Random rnd = new Random();
        for (int i = 0; i < tList.length; i++) {
            // tList starts as all -1, so every slot is drawn; each draw repeats until its type is
            // unused.
            if (tList[i] == -1) {
                int a = rnd.nextInt(GameData.talents.length);
                while (hasTalent(tList, a)) {
                    a = rnd.nextInt(GameData.talents.length);
                }
                tList[i] = a;
            }
        }
        // Each of the twenty marks is '0' when its Function.probability(5000) draw succeeds.
        sText = "";
        for (int i = 0; i < 20; i++) {
            sText = sText + ((Function.probability(5000) ? "0" : "1"));
        }
        this.trait = new EncodeInt(rnd.nextInt(23));
        ability = new EncodeInt[5];
        for (int i = 0; i < ability.length; i++) {
            ability[i] = new EncodeInt((int) (GameData.pets[this.id.getValue()].ability[i * 2 + 1].getValue() * rate * (0.6f + trait * 0.02f)));
        }
        E = new EncodeInt[5];
        for (int i = 0; i < E.length; i++) {
            // Negative table entries are clamped to 0, so only positive base values count as
            // learnable elements.
            E[i] = new EncodeInt(Math.max(GameData.pets[id].E[i].getValue(), 0));
        }
        // Table entries from index 5 on are extra E amounts; each positive one goes to a randomly
        // chosen slot of the five, so two pets of one species can differ.
        for (int i = 5; i < GameData.pets[id].E.length; i++) {
            if (GameData.pets[id].E[i].getValue() > 0) {
                int b = rnd.nextInt(5);
                E[b].add(GameData.pets[id].E[i].getValue());
            }
        }
        // Set before skill rolling so isLearn sees level 99; isLessLearn is false at 99, so only
        // the probabilistic pass runs.
        level = new EncodeInt(99);
        // Repeats whole probabilistic passes until the fifth slot is filled, which needs at least
        // five learnable skills for the pet's positive elements, otherwise the loop does not end.
        while (eqSkills[4] == null) {
            rollSkill();
        }
        // Every slot is non-null here because slots fill in order and the loop stopped only once
        // slot 4 was set.
        for (PetSkill ps : eqSkills) {
            ps.quality.set(3);
        }
        // At level 99 learnTalent creates 100 / 20 = 5 slots filled from tList.
        learnTalent();
        special = new EncodeInt(getSpecialLevel());
        this.isFull = true;
        this.maxFull = true;
        // The fixed skill replaces whatever was equipped in slot 2; the replaced skill stays in
        // the skills list.
        if (getFullSkill() != -1) {
            eqSkills[2] = new PetSkill(getFullSkill(), 4, this);
        }
    }

    /**
     * Same build as the previous constructor, except the equipped skills come from aid: each id is
     * equipped at quality 3, or 4 when it equals getFullSkill. No skill is rolled, so the skills
     * list stays empty.
     */
    SavePet(int id, float rate, int trait, EncodeInt[] aid) {
        this.id = new EncodeInt(id);
        Random rnd = new Random();
        for (int i = 0; i < tList.length; i++) {
            if (tList[i] == -1) {
                int a = rnd.nextInt(GameData.talents.length);
                while (hasTalent(tList, a)) {
                    a = rnd.nextInt(GameData.talents.length);
                }
                tList[i] = a;
            }
        }
        sText = "";
        for (int i = 0; i < 20; i++) {
            sText = sText + ((Function.probability(5000) ? "0" : "1"));
        }
        // The trait parameter again only feeds the ability factor below; the stored trait is
        // random.
        this.trait = new EncodeInt(rnd.nextInt(23));
        ability = new EncodeInt[5];
        for (int i = 0; i < ability.length; i++) {
            ability[i] = new EncodeInt((int) (GameData.pets[this.id.getValue()].ability[i * 2 + 1].getValue() * rate * (0.6f + trait * 0.02f)));
        }
        E = new EncodeInt[5];
        for (int i = 0; i < E.length; i++) {
            E[i] = new EncodeInt(Math.max(GameData.pets[id].E[i].getValue(), 0));
        }
        // Extra table E amounts are spread over random slots exactly as in the first constructor.
        for (int i = 5; i < GameData.pets[id].E.length; i++) {
            if (GameData.pets[id].E[i].getValue() > 0) {
                int b = rnd.nextInt(5);
                E[b].add(GameData.pets[id].E[i].getValue());
            }
        }
        level = new EncodeInt(99);
        // The equip array takes aid's length, so it may hold more or fewer than five slots.
        eqSkills = new PetSkill[aid.length];
        // getFullSkill reads the pet table through id, so it has to run after id is assigned.
        int fullSkill = getFullSkill();
        for (int i = 0; i < eqSkills.length; i++) {
            eqSkills[i] = new PetSkill(aid[i].getValue(), (aid[i].getValue() == fullSkill ? 4 : 3), this);
        }
        // At level 99 this creates all five talent slots.
        learnTalent();
        special = new EncodeInt(getSpecialLevel());
        this.isFull = true;
        this.maxFull = true;
    }

    /**
     * Normal branch: draws a uid, rolls abilities with a pity counter, then levels from 0 up to lv
     * one step at a time, rolling skills and evolving as thresholds are met.
     */
    SavePet(int id, int lv) {
        // 10010 creates a fully grown pet with maxed ability, skills and talents
        if (lv != 10010) {
            // Post-increment: this pet takes the current counter value and the shared counter
            // moves on, so each pet built here gets its own uid.
            uid = GameData.playerSave.petUid++;
            this.id = new EncodeInt(id);
            Random rnd = new Random();
            for (int i = 0; i < tList.length; i++) {
                if (tList[i] == -1) {
                    int a = rnd.nextInt(GameData.talents.length);
                    while (hasTalent(tList, a)) {
                        a = rnd.nextInt(GameData.talents.length);
                    }
                    tList[i] = a;
                }
            }
            sText = "";
            for (int i = 0; i < 20; i++) {
                sText = sText + ((Function.probability(5000) ? "0" : "1"));
            }
            this.trait = new EncodeInt(rnd.nextInt(23));
            ability = new EncodeInt[5];
            rollAbility();
            // every third roll in the 70-79 range is rerolled until it reaches 80
            int perfect = getPerfect();
            if (perfect >= 70 && perfect < 80) {
                GameData.playerSave.petMax.add(1);
                if (GameData.playerSave.petMax.getValue() >= 3) {
                    // Each reroll draws all five values afresh until the score reaches 80.
                    while (getPerfect() < 80) {
                        rollAbility();
                    }
                    GameData.playerSave.petMax.set(0);
                }
            } else if (perfect >= 80) {
                GameData.playerSave.petMax.set(0);
            }
            E = new EncodeInt[5];
            for (int i = 0; i < E.length; i++) {
                E[i] = new EncodeInt(Math.max(GameData.pets[id].E[i].getValue(), 0));
            }
            for (int i = 5; i < GameData.pets[id].E.length; i++) {
                if (GameData.pets[id].E[i].getValue() > 0) {
                    int b = rnd.nextInt(5);
                    E[b].add(GameData.pets[id].E[i].getValue());
                }
            }
            // pet holds the current species; it is refreshed after each evolution so the next
            // threshold check uses the new species.
            Pet pet = GameData.pets[this.id.getValue()];
            // Starts at 0 and rolls once so level-0 skills get a chance before the first level-up.
            level = new EncodeInt(0);
            rollSkill();
            // Each step gains one level and rolls skills at it, which also applies the isLessLearn
            // guarantees at 4, 19, 39, 59 and 79 as they are reached.
            for (int i = 0; i < lv; i++) {
                level.add(1);
                rollSkill();
                // A while, so a new species whose own threshold is already met evolves again at
                // once; evolve[0] is the target species and evolve[1] the threshold compared with
                // level + 1.
                while (pet.evolve != null && level.getValue() + 1 >= pet.evolve[1].getValue()) {
                    this.id.set(pet.evolve[0].getValue());
                    for (int j = 0; j < ability.length; j++) {
                        // Each ability is rescaled by new maximum over old maximum, multiplying
                        // before the integer division: 150 with maxima 200 then 300 gives 150 ×
                        // 300 / 200 = 225.
                        ability[j].set(ability[j].getValue() * GameData.pets[this.id.getValue()].ability[j * 2 + 1].getValue() / pet.ability[j * 2 + 1].getValue());
                    }
                    for (EncodeInt e : E) {
                        if (e.getValue() > 0) {
                            // Positive E values grow by 18% rounded up: 10 becomes 10 + ceil(1.8)
                            // = 12, and 1 becomes 2.
                            e.add((int) Math.ceil(e.getValue() * 0.18f));
                        }
                    }
                    pet = GameData.pets[this.id.getValue()];
                }
            }
            // Counted once from the final level; this gives the same number addExp reaches by
            // adding one mark at a time.
            special = new EncodeInt(getSpecialLevel());
            // Runs once at the final level, creating (level + 1) / 20 slots.
            learnTalent();
            return;
        }
        // Fully grown branch: abilities at table maxima, every eligible skill learned through
        // maxSkill, 99 level-ups with the same evolution rule, special fixed at 20 and talents
        // raised to level 3.
        uid = GameData.playerSave.petUid++;
        this.id = new EncodeInt(id);
        Random rnd = new Random();
        for (int i = 0; i < tList.length; i++) {
            if (tList[i] == -1) {
                int a = rnd.nextInt(GameData.talents.length);
                while (hasTalent(tList, a)) {
                    a = rnd.nextInt(GameData.talents.length);
                }
                tList[i] = a;
            }
        }
        sText = "";
        for (int i = 0; i < 20; i++) {
            sText = sText + ((Function.probability(5000) ? "0" : "1"));
        }
        this.trait = new EncodeInt(rnd.nextInt(23));
        ability = new EncodeInt[5];
        // Starts at the species' maximum; since evolution computes max × newMax / max, each value
        // lands exactly on the new maximum, so the score stays 100.
        for (int i = 0; i < ability.length; i++) {
            ability[i] = new EncodeInt(GameData.pets[this.id.getValue()].ability[i * 2 + 1].getValue());
        }
        E = new EncodeInt[5];
        for (int i = 0; i < E.length; i++) {
            E[i] = new EncodeInt(Math.max(GameData.pets[id].E[i].getValue(), 0));
        }
        for (int i = 5; i < GameData.pets[id].E.length; i++) {
            if (GameData.pets[id].E[i].getValue() > 0) {
                int b = rnd.nextInt(5);
                E[b].add(GameData.pets[id].E[i].getValue());
            }
        }
        Pet pet = GameData.pets[this.id.getValue()];
        level = new EncodeInt(0);
        // maxSkill runs before and after every level-up, always at quality 3.
        maxSkill();
        for (int i = 0; i < 99; i++) {
            level.add(1);
            maxSkill();
            while (pet.evolve != null && level.getValue() + 1 >= pet.evolve[1].getValue()) {
                this.id.set(pet.evolve[0].getValue());
                for (int j = 0; j < ability.length; j++) {
                    ability[j].set(ability[j].getValue() * GameData.pets[this.id.getValue()].ability[j * 2 + 1].getValue() / pet.ability[j * 2 + 1].getValue());
                }
                for (EncodeInt e : E) {
                    if (e.getValue() > 0) {
                        e.add((int) Math.ceil(e.getValue() * 0.18f));
                    }
                }
                pet = GameData.pets[this.id.getValue()];
            }
        }
        this.isFull = true;
        this.maxFull = true;
        if (getFullSkill() != -1) {
            // The full skill is added to the learned list only, not to an equip slot.
            skills.add(new PetSkill(getFullSkill(), 4, this));
        }
        // All 20 marks count as reached, whatever sText holds.
        special = new EncodeInt(20);
        // Creates the five slots from tList before the loop below reads them; that loop leaves a
        // talent unchanged when no level 3 talent of its type exists.
        learnTalent();
        // upgrade every talent to the level 3 talent of the same type
        for (EncodeInt t : talent) {
            if (GameData.talents[t.getValue()].level.getValue() < 3) {
                for (Talent tl : GameData.talents) {
                    if (tl.type.getValue() == GameData.talents[t.getValue()].type.getValue() && tl.level.getValue() == 3) {
                        t.set(tl.id.getValue());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Adds experience only below level 99 and loops, so one large gain can pass several levels;
     * each threshold petMaxExp[level] is read before the level rises. From level 4 with exp 0,
     * thresholds 100 and 150 and a gain of 300, the pet ends at level 6 with 50 left. At 99 the
     * leftover stays.
     */
    public void addExp(int add, MainActivity activity) {
        if (level.getValue() < 99) {
            exp.add(add);
            while (level.getValue() < 99 && exp.getValue() >= GameData.petMaxExp[level.getValue()]) {
                exp.add(-GameData.petMaxExp[level.getValue()]);
                level.add(1);
                // A new level L qualifies when L + 1 is a multiple of 5 (4, 9, ..., 99) and checks
                // mark L / 5, exactly as getSpecialLevel does, so special stays equal to that
                // count.
                if ((level.getValue() + 1) % 5 == 0) {
                    if (sText.charAt(level.getValue() / 5) == '0') {
                        special.add(1);
                    }
                }
                Pet pet = GameData.pets[id.getValue()];
                // An if rather than a while: at most one evolution per level gained here.
                // Abilities and E change by the same rules as in the constructor.
                if (pet.evolve != null && pet.evolve[1].getValue() <= level.getValue() + 1) {
                    id.set(pet.evolve[0].getValue());
                    for (int i = 0; i < ability.length; i++) {
                        ability[i].set(ability[i].getValue() * GameData.pets[id.getValue()].ability[i * 2 + 1].getValue() / pet.ability[i * 2 + 1].getValue());
                    }
                    for (EncodeInt e : E) {
                        if (e.getValue() > 0) {
                            e.add((int) Math.ceil(e.getValue() * 0.18f));
                        }
                    }
                }
                // Skill rolling and talent slot growth come after the level and species change, so
                // they see the new level and the grown E values.
                rollSkill();
                learnTalent();
            }
        }
    }

    /**
     * Fills only null slots, each from tList at the same index, so existing talents keep their ids
     * and a new slot i always gets the i-th drawn talent; list must not be longer than the five
     * entries of tList.
     */
    public void rollTalent(EncodeInt[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                list[i] = new EncodeInt(tList[i]);
            }
        }
    }

    /**
     * Creates the talent array on first need and later grows it, copying existing slots before
     * filling the new ones.
     */
    public void learnTalent() {
        // one talent slot per 20 levels
        int n = (level.getValue() + 1) / 20;
        if (n > 0) {
            if (talent == null) {
                talent = new EncodeInt[n];
                rollTalent(talent);
            } else if (n > talent.length) {
                EncodeInt[] newTalent = new EncodeInt[n];
                System.arraycopy(talent, 0, newTalent, 0, talent.length);
                rollTalent(newTalent);
                talent = newTalent;
            }
        }
    }

    /**
     * Builds the talent text with numbers from special and sometimes level; float terms print with
     * a decimal point. For talent 7 with special 5 the chance reads 23; for talent 6 at level 99
     * with special 10 the damage reads 99 × 10 + 10 × 60 = 1590. Talent numbers without a case
     * give null.
     */
    public String getTalentInfo() {
        switch (GameData.pets[id.getValue()].talent.getValue()) {
            case 0:
                return "基础五维属性提升" + (special.getValue() * 0.6f + 12) + "%";
            case 1:
                return "物攻提升" + (special.getValue() * 0.3f + 4) + "%，且敌方血量每降低8%，伤害输出提升" + (special.getValue() * 0.12f + 2) + "%";
            case 2:
                return "每次造成伤害时，" + (special.getValue() * 0.3f + 5) + "%概率追加一段伤害，同时战斗中每200点速度将额外提升" + (special.getValue() * 0.06f + 1) + "%伤害追加概率";
            case 3:
                return "当前生命大于60%，伤害输出提升" + (special.getValue() * 1.2f + 10) + "%，小于60%减免所受" + (special.getValue() * 1.5f + 10) + "%伤害";
            case 4:
                return "每200点法攻将为自身提供" + (special.getValue() * 0.15f + 2) + "%会心伤害";
            case 5:
                return "全防御提升" + (special.getValue() * 0.4f + 7) + "%，当受到伤害大于自身血量比例12%伤害时，将减免" + (special.getValue() * 1.2f + 20) + "%所受伤害，并将减免部分回敬给敌方;若小于12%，减免" + (special.getValue() * 0.75f + 10) + "%所受伤害";
            case 6:
                return "造成伤害时有" + (special.getValue() * 1.5f + 28) + "%概率对敌方降下天罚神雷，天罚神雷将对敌方造成" + (level.getValue() * 10 + special.getValue() * 60) + "点真实伤害";
            case 7:
                return "每次攻击有" + (special.getValue() + 18) + "%概率立即行动";
            case 8:
                return "回复效率提升" + (special.getValue() * 1.5f + 30) + "%，当有队友受到致命伤，同时自身血量充足，将为其分摊溢出的伤害，冷却5回合";
            case 9:
                return "每点精神属性将为自身提供" + (special.getValue() * 0.04f + 0.8f) + "点法穿";
            case 10:
                return "自身血量每降低5%，伤害输出提升" + (special.getValue() * 0.03f + 0.8f) + "%，伤害减免提升" + (special.getValue() * 0.04f + 1) + "%";
            case 11:
                return "每点体质属性，全攻击提升" + (special.getValue() * 0.04f + 0.8f) + "点";
            case 12:
                return "会心提升" + (special.getValue() * 0.2f + 5) + "%，且每次造成时，" + (special.getValue() * 2 + 30) + "概率为目标叠加一层蚀骨印记，上限9层，目标每有一层蚀骨印记，受到的暴击伤害提升3%";
            case 13:
                return "回复效率提升" + (special.getValue() * 1.5f + 30) + "%，当对队友目标使用回复技能时，将为其附带元力之种，当前每剩余2000点血量，元力之种提升一层，每层提升" + (special.getValue() + 25) + "点全系攻击，持续3回合";
            case 14:
                return "攻击时将无视对方" + (special.getValue() * 0.8f + 15) + "%防御，且被忽视的防御，将会在本次攻击时等比转换为自身攻击属性";
            case 15:
                return "每点肉身属性为自身提供" + (special.getValue() + 20) + "点生命上限";
            case 16:
                return "全攻击提升" + (special.getValue() * 0.3f + 5) + "%，对血量低于50%的敌方目标伤害输出提升30%";
            case 17:
                return "每有一个敌方目标存活，伤害输出提升" + (special.getValue() * 0.3f + 5);
            case 18:
                return "全攻击提升" + (special.getValue() * 0.1f + 3) + "%，全防御提升" + (special.getValue() * 0.2f + 4) + "%，当使用火属性技能时叠加一层炎魂，全攻击提升" + (special.getValue() * 0.15f + 2) + "%，使用土属性技能时叠加一层地魂，全防御提升" + (special.getValue() * 0.2f + 3) + "%，每种效果最多叠加五次";
            case 19:
                return "每次行动前，" + (special.getValue() * 1.5f + 25) + "% 概率获得日耀月华状态，持续3回合。日耀：全攻击提升" + (special.getValue() + 15) + "%；月华：全系攻击提升" + (level.getValue() + special.getValue() * 0.2f * level.getValue()) + "点，两种效果可同时存在";
            case 20:
                return "每场战斗开始获得奋战效果，每回合累进提升" + (special.getValue() * 0.1f + 3) + "%全攻击，" + (special.getValue() * 0.2f + 3) + "%全防御，最多提升6次";
            case 21:
                return "速度提升" + (special.getValue() * 0.5f + 8) + "%，且每次行动时有" + (special.getValue() + 25) + "%概率使全技能CD降低1回合";
            case 22:
                return "使用单体技能攻击敌方时，每名存活队友都有" + (special.getValue() + 20) + "%概率使用普攻联合进攻";
            case 23:
                return "每次行动时，" + (special.getValue() * 1.5f + 18) + "%概率展开极寒领域，此效果存在时，全场敌方速度降低20%，全场友方暴击伤害提升20%，持续3回合";
            case 24:
                return "造成伤害时，将吸取伤害量" + (special.getValue() * 1.5 + 30) + "%转换为自身生命回复，当生命恢复至上限时，超出部分50%将会再次转化为对敌方伤害";
            case 25:
                return "水、火攻击提升" + (level.getValue() * 0.2 * special.getValue()) + "点，全队成员全系攻击提升" + (special.getValue() * 0.5f + 8) + "%，且无论使用水、火系技能，都将附带水、火混合元素伤害";
            case 26:
                return "法攻提升" + (special.getValue() * 0.4f + 8) + "%，对血量高于50%的敌方目标伤害输出提升" + (special.getValue() * 1.2f + 18) + "%";
            case 27:
                return "每点力量属性为自身提供" + (special.getValue() * 0.04f + 0.8f) + "点物穿";
            case 28:
                return "每10点体质将为自身提供" + (special.getValue() * 0.1f + 4) + "点速度，且每次使用单体技能时，自身将回复" + (special.getValue() * 0.8f + 12) + "%已损生命，同时给敌方附加回复等比量真实伤害";
            case 29:
                return "每次攻击时都会对伤害进行强化，提升" + (special.getValue() * 0.5f + 12) + "%~" + (special.getValue() + 22) + "%伤害输出";
            case 30:
                return "战斗中获得魔灵护盾，每回合增长" + (special.getValue() * 0.5f + 5) + "%最大血量魔灵护盾，且自身血量越低，魔灵护盾回复效率越高，魔灵护盾可为自身抵挡40%伤害，受到攻击护盾仍存在的情况下，再次减免15%伤害";
            case 31:
                return "每1000点生命上限都将为自身提供" + (special.getValue() * 0.02f + 0.8f) + "%最终伤害";
            case 32:
                return "速度提升" + (special.getValue() * 0.4f + 8) + "%，每次攻击都将附加敌方当前血量" + (special.getValue() * 0.15f + 2) + "%法术伤害、与当前敌方已损血量" + (special.getValue() * 0.2f + 3) + "%物理伤害(有伤害上限)";
            case 33:
                return "每25点身法将为自身提供" + (special.getValue() * 0.06f + 1.2f) + "%会心伤害，每25点精神将为自身提供" + (special.getValue() * 0.04f + 1) + "%最终伤害";
            case 34:
                return "速度提升" + (special.getValue() * 0.4f + 8) + "%，使用单体技能可偷取敌方" + (special.getValue() * 0.5f + 15) + "%当前行动条；使用群体技能时，每命中一个敌方，自身行动条增加最大行动条" + (special.getValue() * 0.3f + 5) + "%";
            case 35:
                return "每点肉身将为自身提供" + (special.getValue() * 0.04f + 0.8f) + "点全攻击";
        }
        return null;
    }

    /**
     * Looks up GameData.abilityColor by the tier from getAbilityLevel, so that table needs at
     * least five entries.
     */
    public int getAbilityColor() {
        return GameData.abilityColor[getAbilityLevel()];
    }

    /**
     * Tiers from the perfect score: under 50 gives 0, 50–59 gives 1, 60–69 gives 2, 70–79 gives 3,
     * 80 and up gives 4; the 70 and 80 bounds are the same ones the pity counter uses.
     */
    public int getAbilityLevel() {
        int p = getPerfect();
        if (p < 50) {
            return 0;
        } else if (p < 60) {
            return 1;
        } else if (p < 70) {
            return 2;
        } else if (p < 80) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Counts elements with a positive E, the ones skills can be learned for.
     */
    public int getENumber() {
        int n = 0;
        for (EncodeInt e : E) {
            if (e.getValue() > 0) {
                n++;
            }
        }
        return n;
    }

    /**
     * Picks uniformly among learned skills below quality 3; null when none is learned or all are
     * at 3 or above.
     */
    public PetSkill getLevelUpSkill() {
        ArrayList<PetSkill> skList = new ArrayList<>();
        for (PetSkill ps : skills) {
            if (ps.quality.getValue() < 3) {
                skList.add(ps);
            }
        }
        if (!skList.isEmpty()) {
            return skList.get(new Random().nextInt(skList.size()));
        }
        return null;
    }

    /**
     * Tallies suits in list as pairs {suit id, count}: a matching pair's count rises by one,
     * otherwise a new pair with count 1 is appended. Suits 7, 7, 3 give {7, 2} and {3, 1}.
     */
    public void CheckSuit(ArrayList<int[]> list, int s) {
        boolean isInclude = false;
        for (int[] i : list) {
            if (s == i[0]) {
                i[1]++;
                isInclude = true;
                break;
            }
        }
        if (!isInclude) {
            list.add(new int[]{s, 1});
        }
    }

    /**
     * Counts equipped items that belong to a suit and whose getSuit equals s.
     */
    public int getSuitNumber(int s) {
        int n = 0;
        for (SaveItem si : equipments) {
            if (si != null) {
                if (GameData.items[si.id.getValue()].suit != null && si.getSuit() == s) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Clears the first slot holding this exact object, comparing references, and reports whether
     * one was found.
     */
    public boolean removeEquipment(SaveItem item) {
        for (int i = 0; i < equipments.length; i++) {
            if (equipments[i] == item) {
                equipments[i] = null;
                return true;
            }
        }
        return false;
    }

    /**
     * The species' special number from the pet table; getAttribute reads it for every team member
     * to apply that member's bonus.
     */
    public int getSpecialId() {
        return (GameData.pets[id.getValue()].special.getValue());
    }

    /**
     * Score: 500 base, 250 per special mark, ability terms, learned talents, equipment points and
     * suit tiers, equipped skills, and 5000 each for isFull and maxFull.
     */
    public int getPoint() {
        int p = 500;
        p = p + special.getValue() * 250;
        for (EncodeInt t : ability) {
            // Integer division before the × 12 drops remainders: ability 200 at level 99 gives 200
            // × 5 × 104 / 1000 = 104, then 1248.
            p = p + (t.getValue() * 5 * (level.getValue() + 5) / 1000 * 12);
        }
        if (talent != null) {
            for (EncodeInt i : talent) {
                p = p + GameData.talents[i.getValue()].getPoint();
            }
        }
        // Equipment is tallied by suit so each suit's tiers are checked once below.
        ArrayList<int[]> suit = new ArrayList<>();
        for (SaveItem i : equipments) {
            if (i != null) {
                p = p + i.getPoint();
                if (GameData.items[i.id.getValue()].suit != null) {
                    CheckSuit(suit, i.getSuit());
                }
            }
        }
        // A tier counts when enough pieces are worn and either the player has no level record for
        // that suit or the record matches the tier's level; several tiers of one suit can all add.
        for (int[] i : suit) {
            Suit eq = GameData.suits[i[0]];
            PlayerSave.SuitLevel c = GameData.playerSave.getSuitLevel(eq.id.getValue());
            for (Suit.Data d : eq.data) {
                if (i[1] >= d.need.getValue()) {
                    if (c == null || c.lv.getValue() == d.level.getValue()) {
                        p = p + d.point.getValue();
                    }
                }
            }
        }
        // Only equipped skills score, not the whole learned list.
        for (PetSkill ps : eqSkills) {
            if (ps != null) {
                p = p + ps.getPoint();
            }
        }
        if (isFull) {
            p = p + 5000;
        }
        if (maxFull) {
            p = p + 5000;
        }
        return p;
    }

    /**
     * Returns the position of the first team in fightPets that contains this uid, or -1 when none
     * does.
     */
    public int getPetIndex() {
        int i = 0;
        for (int[] p : GameData.playerSave.fightPets) {
            for (int id : p) {
                if (id == uid) {
                    return i;
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * The species' talent number; it chooses getFullSkill, the talent texts and the talent effects
     * in getAttribute.
     */
    public int getSpecialTalent() {
        return GameData.pets[id.getValue()].talent.getValue();
    }

    /**
     * Returns 32 stats. team -1 means no team: allE stays zero and the member bonuses and E tiers
     * are skipped. Sources are summed into a 40-entry value array, data[0..4] takes the five base
     * values and data[5..31] is derived from them; then item specials, member specials, team E
     * tiers, trait, own talent and member talent auras are applied in that order. Each multiplier
     * truncates, so that order affects the results.
     */
    public int[] getAttribute(int team) {
        int[] allE;
        if (team == -1) {
            allE = new int[5];
        } else {
            allE = GameData.playerSave.getTeamE(team);
        }
        int[] value = new int[40];
        for (int i = 0; i < ability.length; i++) {
            // Base value is ability × 5 × (level + 5) / 1000 in integers: 200 at level 99 gives
            // 104, at level 0 only 5.
            value[i] = ability[i].getValue() * 5 * (level.getValue() + 5) / 1000;
        }
        ArrayList<int[]> suit = new ArrayList<>();
        for (SaveItem s : equipments) {
            if (s != null) {
                // Item table rows add e[2] × getStrong to the index in e[0], truncating the sum
                // each time.
                for (EncodeInt[] e : GameData.items[s.id.getValue()].attribute) {
                    value[e[0].getValue()] = (int) (value[e[0].getValue()] + e[2].getValue() * s.getStrong());
                }
                for (EncodeInt[] e : s.attribute) {
                    // Rolled rows add e[1] percent of GameData.attributeValues for that index,
                    // scaled by getStrong: 50 percent of 200 at strength 1 adds 100.
                    value[e[0].getValue()] = (int) (value[e[0].getValue()] + GameData.attributeValues[e[0].getValue()] * e[1].getValue() * 0.01f * s.getStrong());
                }
                // The item's selected magic entry adds m[4] at index m[1] + 27 for item types 0
                // and 4 and at m[1] + 33 otherwise, so those sums must stay below 40.
                EncodeInt[] m = s.magicList[s.sm.getValue()];
                if (m != null) {
                    if (s.getType() == 0 || s.getType() == 4) {
                        value[m[1].getValue() + 27] = value[m[1].getValue() + 27] + m[4].getValue();
                    } else {
                        value[m[1].getValue() + 33] = value[m[1].getValue() + 33] + m[4].getValue();
                    }
                }
                if (GameData.items[s.id.getValue()].suit != null) {
                    CheckSuit(suit, GameData.items[s.id.getValue()].suit.getValue());
                }
                EncodeInt item_special = GameData.items[s.id.getValue()].special;
                // Item special 9 adds quality × 4 + 32 to base values 1 and 2 before they are
                // copied, so quality 2 adds 40 that also flows into the formulas built on data[1]
                // and data[2].
                if (item_special != null && item_special.getValue() == 9) {
                    value[1] += (s.getQuality() * 4 + 32);
                    value[2] += (s.getQuality() * 4 + 32);
                }
            }
        }
        if (talent != null) {
            for (EncodeInt t : talent) {
                if (t != null) {
                    for (EncodeInt[] row : GameData.talents[t.getValue()].Attribute) {
                        // Each talent row adds row[1] percent per level plus one: 50 at level 99
                        // adds 50 × 100 × 0.01 = 50.
                        value[row[0].getValue()] = (int) (value[row[0].getValue()] + ((float) row[1].getValue() * (level.getValue() + 1) * 0.01f));
                    }
                }
            }
        }
        for (int[] is : suit) {
            Suit eq = GameData.suits[is[0]];
            PlayerSave.SuitLevel c = GameData.playerSave.getSuitLevel(eq.id.getValue());
            for (Suit.Data d : eq.data) {
                if (is[1] >= d.need.getValue()) {
                    if (c == null || c.lv.getValue() == d.level.getValue()) {
                        for (EncodeInt[] L : d.attribute) {
                            // Code 42 adds the amount to each of value[0..4] instead of a single
                            // index.
                            if (L[0].getValue() == 42) {
                                for (int i = 0; i < 5; i++) {
                                    value[i] = value[i] + L[2].getValue();
                                }
                            } else {
                                value[L[0].getValue()] = value[L[0].getValue()] + (L[2].getValue());
                            }
                        }
                    }
                }
            }
        }
        int[] data = new int[32];
        // data[0..4] is a snapshot taken here; later changes to value[0..4] do not reach it.
        System.arraycopy(value, 0, data, 0, 5);
        if (getSpecialTalent() == 0) {
            for (int i = 0; i < 5; i++) {
                // Talent 0 multiplies the five base values by 1.12 + 0.006 per special mark:
                // special 10 gives 1.18, so 100 becomes 118.
                data[i] = (int) (data[i] * (special.getValue() * 0.006f + 1.12f));
            }
        }
        // Runs after the snapshot, so rows landing on value[0..4], code 42 included, reach neither
        // data[0..4] nor anything derived from it; rows for index 5 and above do.
        if (isFull) {
            if (GameData.pets[id.getValue()].attribute != null) {
                for (EncodeInt[] e : GameData.pets[id.getValue()].attribute) {
                    if (e[0].getValue() != 42) {
                        value[e[0].getValue()] = value[e[0].getValue()] + e[2].getValue();
                    } else {
                        for (int i = 0; i < 5; i++) {
                            value[i] = value[i] + e[2].getValue();
                        }
                    }
                }
            }
        }
        // (base0 × 30 + (level + 5) × 60) scaled by value[23] per ten thousand, plus value[5]:
        // base 100 at level 99 gives 3000 + 6240 = 9240, and value[23] 500 lifts it 5% to 9702.
        data[5] = (int) ((data[0] * 30 + (level.getValue() + 5) * 60) * ((value[23] * 0.0001f) + 1) + value[5]);
        // data[6] and data[7] use bases 1 and 2 with the shared value[24] scale, and value[8] is
        // added to both.
        data[6] = (int) ((data[1] * 3 + (level.getValue() + 5) * 5) * ((value[24] * 0.0001f) + 1) + value[6] + value[8]);
        data[7] = (int) ((data[2] * 3 + (level.getValue() + 5) * 5) * ((value[24] * 0.0001f) + 1) + value[7] + value[8]);
        data[8] = data[3] + value[9];
        // data[9] and data[10] both come from base 4 with the value[25] scale, differing only by
        // value[10] or value[11]; value[12] goes to both.
        data[9] = (int) ((data[4] * 2 + (level.getValue() + 5) * 3) * ((value[25] * 0.0001f) + 1) + value[10] + value[12]);
        data[10] = (int) ((data[4] * 2 + (level.getValue() + 5) * 3) * ((value[25] * 0.0001f) + 1) + value[11] + value[12]);
        // These slots add base 3 to their own value entry, while data[12] adds base 0.
        data[11] = value[13] + data[3];
        data[13] = value[15] + data[3];
        data[14] = value[16] + data[3];
        data[12] = data[0] + value[14];
        data[15] = value[17] + value[26] + data[1];
        data[16] = value[18] + value[26] + data[2];
        data[17] = value[19];
        data[18] = value[20];
        data[19] = value[21];
        data[20] = value[22];
        // data[21..25] add value[27..31] to the shared value[32], and data[26..30] add
        // value[33..37] to value[38]; these are the ranges the magic entries fill.
        data[21] = value[27] + value[32];
        data[22] = value[28] + value[32];
        data[23] = value[29] + value[32];
        data[24] = value[30] + value[32];
        data[25] = value[31] + value[32];
        data[26] = value[33] + value[38];
        data[27] = value[34] + value[38];
        data[28] = value[35] + value[38];
        data[29] = value[36] + value[38];
        data[30] = value[37] + value[38];
        data[31] = value[39];
        // Multiplies data[5] at the very end; each worn item with special 5 takes 0.15 off, so two
        // such items leave 0.7.
        float extra = 1;
        for (SaveItem it : equipments) {
            if (it != null && GameData.items[it.id.getValue()].special != null) {
                switch (GameData.items[it.id.getValue()].special.getValue()) {
                    case 1:
                        for (int i = 21; i < 26; i++) {
                            data[i] = data[i] + (it.quality.getValue() * 30 + 150);
                        }
                        break;
                    case 2:
                        for (int i = 26; i < 31; i++) {
                            data[i] = data[i] + (it.quality.getValue() * 30 + 150);
                        }
                        break;
                    case 4:
                        data[13] = data[13] + (it.quality.getValue() * 30 + 160);
                        break;
                    case 5:
                        extra = extra - 0.15f;
                        break;
                    case 6:
                        // Special 6 lowers data[13] by a flat 160 whatever the quality.
                        data[13] = data[13] - 160;
                        data[15] = data[15] + (it.quality.getValue() * 30 + 160);
                        data[16] = data[16] + (it.quality.getValue() * 30 + 160);
                        break;
                    case 8:
                        data[18] = data[18] + (it.quality.getValue() * 300 + 2400);
                        break;
                    case 10:
                        // The larger of abilities 1 and 2 picks the stat; a tie goes to data[7].
                        if (ability[1].getValue() > ability[2].getValue()) {
                            data[6] += (it.quality.getValue() * 30 + 240);
                        } else {
                            data[7] += (it.quality.getValue() * 30 + 240);
                        }
                        break;
                }
            }
        }
        int add6 = 0;
        int add7 = 0;
        int add_speed6 = 0;
        int add_speed7 = 0;
        int add_all = 0;
        if (team != -1) {
            // Covers every pet id in the team, this pet included when it is a member, so its own
            // special applies as well; null lookups are skipped. Multipliers compound in team
            // order and truncate at each step.
            for (int p : GameData.playerSave.fightPets[team]) {
                SavePet pt = GameData.playerSave.getPet(p);
                if (pt != null) {
                    switch (pt.getSpecialId()) {
                        case 1:
                            data[6] = (int) (data[6] * (pt.special.getValue() * 0.005f + 1.04f));
                            break;
                        case 2:
                            data[7] = (int) (data[7] * (pt.special.getValue() * 0.005f + 1.04f));
                            break;
                        case 3:
                            data[9] = (int) (data[9] * (pt.special.getValue() * 0.008f + 1.05f));
                            break;
                        case 4:
                            data[10] = (int) (data[10] * (pt.special.getValue() * 0.008f + 1.05f));
                            break;
                        case 5:
                            data[5] = (int) (data[5] * (pt.special.getValue() * 0.004f + 1.03f));
                            break;
                        case 6:
                            data[11] = (int) (data[11] * (pt.special.getValue() * 0.006f + 1.04f));
                            break;
                        case 8:
                            data[17] = data[17] + (pt.special.getValue() * 60 + 400);
                            break;
                        case 9:
                            data[18] = data[18] + (pt.special.getValue() * 60 + 400);
                            break;
                        case 10:
                            data[19] = data[19] + (pt.special.getValue() * 40 + 300);
                            break;
                        case 11:
                            data[20] = data[20] + (pt.special.getValue() * 40 + 300);
                            break;
                        case 12:
                            data[14] = (int) (data[14] * (pt.special.getValue() * 0.006f + 1.05f));
                            break;
                        case 13:
                            data[13] = (int) (data[13] * (pt.special.getValue() * 0.006f + 1.04f));
                            break;
                        case 14:
                            data[8] = (int) (data[8] * (pt.special.getValue() * 0.006f + 1.04f));
                            break;
                        case 18:
                            data[6] = (int) (data[6] * (pt.special.getValue() * 0.003f + 1.04f));
                            data[7] = (int) (data[7] * (pt.special.getValue() * 0.003f + 1.04f));
                            break;
                        case 19:
                            data[9] = (int) (data[9] * (pt.special.getValue() * 0.005f + 1.05f));
                            data[10] = (int) (data[10] * (pt.special.getValue() * 0.005f + 1.05f));
                            break;
                        case 24:
                            // Compound assignment truncates the float product to int. These shares
                            // are added only at the end: add_speed6/7, taken from data[9]/[10], go
                            // to data[6]/[7], while add6/7, taken from data[6]/[7], go to
                            // data[9]/[10].
                            add_speed6 += data[9] * (pt.special.getValue() * 0.004f + 0.05f);
                            add_speed7 += data[10] * (pt.special.getValue() * 0.004f + 0.05f);
                            break;
                        case 25:
                            add6 += data[6] * (pt.special.getValue() * 0.004f + 0.04f);
                            add7 += data[7] * (pt.special.getValue() * 0.004f + 0.04f);
                            break;
                        case 26:
                            for (int i = 21; i < 26; i++) {
                                data[i] = (int) (data[i] * (pt.special.getValue() * 0.015f + 1.1f));
                            }
                            break;
                        case 27:
                            // Half of data[6] + data[7] times 3% plus 0.3% per special; the shares
                            // of all members are added to data[21..25] after the loop.
                            add_all += (data[6] + data[7]) * 0.5f * (pt.special.getValue() * 0.003f + 0.03f);
                            break;
                        case 28:
                            data[11] = (int) (data[11] * (pt.special.getValue() * 0.004f + 1.03f));
                            data[17] = data[17] + (pt.special.getValue() * 40 + 300);
                            break;
                        case 29:
                            for (int i = 26; i < 31; i++) {
                                data[i] = data[i] + (pt.special.getValue() * 10 + 20);
                            }
                            data[18] = data[18] + (pt.special.getValue() * 40 + 300);
                            break;
                        case 31:
                            data[9] = (int) (data[9] * 0.95f);
                            data[10] = (int) (data[10] * 0.95f);
                            data[6] = (int) (data[6] * (pt.special.getValue() * 0.005f + 1.05f));
                            data[7] = (int) (data[7] * (pt.special.getValue() * 0.005f + 1.05f));
                            break;
                        case 32:
                            data[15] = data[15] + (pt.special.getValue() * 15 + 30);
                            break;
                        case 33:
                            data[16] = data[16] + (pt.special.getValue() * 15 + 30);
                            break;
                        case 34:
                            data[5] = (int) (data[5] * (pt.special.getValue() * 0.003f + 1.02f));
                            data[9] = (int) (data[9] * (pt.special.getValue() * 0.003f + 1.03f));
                            break;
                        case 35:
                            // The divisor is 300 minus 5 per special: special 10 gives 250, so
                            // data[9] + data[10] = 5000 adds 20 × 100 = 2000 to data[19].
                            float max = (300 - pt.special.getValue() * 5);
                            max = (data[9] + data[10]) / max;
                            data[19] = (int) (data[19] + max * 100);
                            break;
                    }
                }
            }
            // Added after every member is processed, so it is not multiplied by later member
            // bonuses.
            for (int i = 21; i < 26; i++) {
                data[i] += add_all;
            }
            // Each team E total maps to a tier by dividing by 80: 170 gives tier 2, under 80 gives
            // none, and 320 or more gives 4, which no case matches.
            switch (allE[0] / 80) {
                case 3:
                    data[11] = (int) (data[11] * 1.15f);
                    data[17] += 2400;
                    break;
                case 2:
                    data[11] = (int) (data[11] * 1.12f);
                    data[17] += 2000;
                    break;
                case 1:
                    data[11] = (int) (data[11] * 1.1f);
                    data[17] += 800;
                    break;
            }
            // The second element's tier 1 leaves data[8] unchanged; tiers 2 and 3 also lift it.
            switch (allE[1] / 80) {
                case 3:
                    data[8] = (int) (data[8] * 1.12f);
                    data[13] = (int) (data[13] * 1.12f);
                    data[14] = (int) (data[14] * 1.12f);
                    break;
                case 2:
                    data[8] = (int) (data[8] * 1.1f);
                    data[13] = (int) (data[13] * 1.1f);
                    data[14] = (int) (data[14] * 1.1f);
                    break;
                case 1:
                    data[13] = (int) (data[13] * 1.08f);
                    data[14] = (int) (data[14] * 1.08f);
                    break;
            }
            switch (allE[2] / 80) {
                case 3:
                    data[5] = (int) (data[5] * 1.2f);
                    data[18] += 2400;
                    break;
                case 2:
                    data[5] = (int) (data[5] * 1.15f);
                    data[18] += 2000;
                    break;
                case 1:
                    data[5] = (int) (data[5] * 1.12f);
                    data[18] += 800;
                    break;
            }
            // Only tier 3 of the fourth element multiplies data[6] and data[7]; lower tiers add to
            // data[19] alone.
            switch (allE[3] / 80) {
                case 3:
                    data[19] += 1500;
                    data[6] = (int) (data[6] * 1.06f);
                    data[7] = (int) (data[7] * 1.06f);
                    break;
                case 2:
                    data[19] += 1200;
                    break;
                case 1:
                    data[19] += 500;
                    break;
            }
            switch (allE[4] / 80) {
                case 3:
                    data[9] = (int) (data[9] * 1.15f);
                    data[10] = (int) (data[10] * 1.15f);
                    data[20] += 1500;
                    break;
                case 2:
                    data[9] = (int) (data[9] * 1.12f);
                    data[10] = (int) (data[10] * 1.12f);
                    data[20] += 1200;
                    break;
                case 1:
                    data[9] = (int) (data[9] * 1.1f);
                    data[10] = (int) (data[10] * 1.1f);
                    data[20] += 500;
                    break;
            }
        }
        // Applied after the team bonuses, so a trait's percentage acts on values already raised by
        // them.
        switch (trait.getValue()) {
            case 0:
                data[5] = (int) (data[5] * 1.03f);
                break;
            case 1:
                data[6] = (int) (data[6] * 1.1f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 2:
                data[6] = (int) (data[6] * 1.1f);
                data[14] = (int) (data[14] * 0.9f);
                break;
            case 3:
                data[6] = (int) (data[6] * 1.1f);
                data[10] = (int) (data[10] * 0.9f);
                break;
            case 4:
                data[6] = (int) (data[6] * 1.1f);
                data[8] = (int) (data[8] * 0.9f);
                break;
            case 5:
                data[7] = (int) (data[7] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                break;
            case 6:
                data[7] = (int) (data[7] * 1.1f);
                data[9] = (int) (data[9] * 0.9f);
                break;
            case 7:
                data[7] = (int) (data[7] * 1.1f);
                data[14] = (int) (data[14] * 0.9f);
                break;
            case 8:
                data[7] = (int) (data[7] * 1.1f);
                data[8] = (int) (data[8] * 0.9f);
                break;
            case 9:
                data[8] = (int) (data[8] * 1.1f);
                data[14] = (int) (data[14] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 10:
                data[8] = (int) (data[8] * 1.15f);
                data[13] = (int) (data[13] * 0.9f);
                break;
            case 11:
                data[17] += 1500;
                data[12] = (int) (data[12] * 0.92f);
                break;
            case 12:
                data[11] = (int) (data[11] * 1.15f);
                data[10] = (int) (data[10] * 0.9f);
                break;
            case 13:
                data[11] = (int) (data[11] * 1.15f);
                data[9] = (int) (data[9] * 0.9f);
                break;
            case 14:
                data[18] += 1500;
                data[11] = (int) (data[11] * 0.92f);
                break;
            case 15:
                data[13] = (int) (data[13] * 1.05f);
                break;
            case 16:
                data[5] = (int) (data[5] * 1.1f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 17:
                data[5] = (int) (data[5] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                break;
            case 18:
                data[20] += 1000;
                data[13] = (int) (data[13] * 0.92f);
                break;
            case 19:
                data[19] += 1000;
                data[5] = (int) (data[5] * 0.94f);
                break;
            case 20:
                for (int i = 21; i < 26; i++) {
                    data[i] += level.getValue();
                }
                data[9] = (int) (data[9] * 0.95f);
                data[10] = (int) (data[10] * 0.95f);
                break;
            case 21:
                for (int i = 26; i < 31; i++) {
                    data[i] += level.getValue();
                }
                data[11] = (int) (data[11] * 0.92f);
                break;
            case 22:
                data[13] = (int) (data[13] * 0.92f);
                data[31] += 200;
                break;
        }
        // Effects of this pet's own species talent; several convert the base values data[0..4] per
        // point into other stats.
        switch (getSpecialTalent()) {
            case 0:
                if (isFull && E[4].getValue() > 0) {
                    data[9] = (int) (data[9] * 1.2f);
                    data[10] = (int) (data[10] * 1.2f);
                    add_speed6 += data[9] * 0.25f;
                    add_speed7 += data[10] * 0.25f;
                }
                break;
            case 1:
                data[6] = (int) (data[6] * (special.getValue() * 0.003f + 1.04f));
                break;
            case 4:
                // Integer division first: data[7] 1000 gives 5 steps, each worth 200 + 15 per
                // special.
                data[17] = data[17] + data[7] / 200 * (special.getValue() * 15 + 200);
                break;
            case 5:
                data[9] = (int) (data[9] * (special.getValue() * 0.004f + 1.07f));
                data[10] = (int) (data[10] * (special.getValue() * 0.004f + 1.07f));
                break;
            case 9:
                data[16] = (int) (data[16] + data[2] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 11:
                // Talent 11 converts base 0 per point into both data[6] and data[7].
                data[6] = (int) (data[6] + data[0] * (special.getValue() * 0.04f + 0.8f));
                data[7] = (int) (data[7] + data[0] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 12:
                data[11] = (int) (data[11] * (special.getValue() * 0.002f + 1.05f));
                break;
            case 15:
                // Adds 20 + special per point of base 4: base 80 with special 10 adds 2400.
                data[5] = data[5] + data[4] * (special.getValue() + 20);
                break;
            case 16:
                data[6] = (int) (data[6] * (special.getValue() * 0.003f + 1.05f));
                data[7] = (int) (data[7] * (special.getValue() * 0.003f + 1.05f));
                break;
            case 18:
                data[6] = (int) (data[6] * (special.getValue() * 0.001f + 1.03f));
                data[7] = (int) (data[7] * (special.getValue() * 0.001f + 1.03f));
                data[9] = (int) (data[9] * (special.getValue() * 0.002f + 1.04f));
                data[10] = (int) (data[10] * (special.getValue() * 0.002f + 1.04f));
                break;
            case 21:
                data[8] = (int) (data[8] * (special.getValue() * 0.005f + 1.08f));
                break;
            case 25:
                // Scales with level × special: level 99 with special 10 adds 198 to each.
                data[23] = (int) (data[23] + level.getValue() * 0.2f * special.getValue());
                data[24] = (int) (data[24] + level.getValue() * 0.2f * special.getValue());
                break;
            case 26:
                data[7] = (int) (data[7] * (special.getValue() * 0.004f + 1.08f));
                break;
            case 27:
                data[15] = (int) (data[15] + data[1] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 28:
                data[8] = (int) (data[8] + data[0] * 0.1f * (special.getValue() * 0.1f + 4f));
                break;
            case 31:
                // Counts full thousands of data[5]: 12000 with special 10 adds 12 × 100 = 1200 to
                // data[19].
                data[19] = data[19] + (data[5] / 1000) * (special.getValue() * 2 + 80);
                if (isFull) {
                    data[6] = (int) (data[6] + data[5] * 0.02f);
                    data[7] = (int) (data[7] + data[5] * 0.02f);
                }
                break;
            case 32:
            case 34:
                data[8] = (int) (data[8] * (special.getValue() * 0.004f + 1.08f));
                break;
            case 33:
                // Per full 25 points of base 3 and of base 2, again with integer division before
                // the multiplier.
                data[17] = data[17] + (data[3] / 25 * (special.getValue() * 6 + 120));
                data[19] = data[19] + (data[2] / 25 * (special.getValue() * 4 + 100));
                break;
            case 35:
                data[6] = (int) (data[6] + data[4] * (special.getValue() * 0.04f + 0.8f));
                data[7] = (int) (data[7] + data[4] * (special.getValue() * 0.04f + 0.8f));
                break;
        }
        // Aura pass: each member with species talent 9, 15 or 27 and maxFull lifts this pet; the
        // holder itself gets a share of its own derived stat instead of the flat amount others
        // get.
        if (team != -1) {
            for (int p : GameData.playerSave.fightPets[team]) {
                SavePet pt = GameData.playerSave.getPet(p);
                if (pt != null) {
                    switch (pt.getSpecialTalent()) {
                        case 9:
                            if (pt.maxFull) {
                                if (this == pt) {
                                    // One fifth of data[16]: 3000 adds 600, the same as the flat
                                    // amount other members receive.
                                    data[7] = data[7] + data[16] / 5;
                                } else {
                                    data[7] += 600;
                                }
                            }
                            break;
                        case 15:
                            if (pt.maxFull) {
                                if (this == pt) {
                                    // 60 per full 10000 of data[5]: 25000 adds 120.
                                    data[31] = data[31] + data[5] / 10000 * 60;
                                } else {
                                    data[31] += 300;
                                }
                            }
                            break;
                        case 27:
                            if (pt.maxFull) {
                                if (this == pt) {
                                    data[6] = data[6] + data[15] / 5;
                                } else {
                                    data[6] += 600;
                                }
                            }
                            break;
                    }
                }
            }
        }
        data[13] = (int) (data[13] * 1f);
        // Applies the item special 5 reductions last; the accumulated team shares follow, after
        // every multiplier.
        data[5] = (int) (data[5] * extra);
        data[6] = data[6] + add_speed6;
        data[7] = data[7] + add_speed7;
        data[9] = data[9] + add6;
        data[10] = data[10] + add7;
        return data;
    }

    /**
     * Runs the same pipeline for an explicit group rather than a saved team: allE sums each listed
     * pet's stored E with no addE scaling, and member bonuses, E tiers and auras always run. This
     * pet's own special and aura apply only when it is in allPet.
     */
    public int[] getAttribute(SavePet[] allPet) {
        int[] allE;
        allE = new int[5];
        for (SavePet s : allPet) {
            for (int i = 0; i < E.length; i++) {
                allE[i] += s.E[i].getValue();
            }
        }
        int[] value = new int[40];
        for (int i = 0; i < ability.length; i++) {
            // Same integer base formula as the team version: ability × 5 × (level + 5) / 1000.
            value[i] = ability[i].getValue() * 5 * (level.getValue() + 5) / 1000;
        }
        ArrayList<int[]> suit = new ArrayList<>();
        for (SaveItem s : equipments) {
            if (s != null) {
                for (EncodeInt[] e : GameData.items[s.id.getValue()].attribute) {
                    value[e[0].getValue()] = (int) (value[e[0].getValue()] + e[2].getValue() * s.getStrong());
                }
                for (EncodeInt[] e : s.attribute) {
                    value[e[0].getValue()] = (int) (value[e[0].getValue()] + GameData.attributeValues[e[0].getValue()] * e[1].getValue() * 0.01f * s.getStrong());
                }
                // Magic entries fill the ranges from index 27 or 33, as in the team version.
                EncodeInt[] m = s.magicList[s.sm.getValue()];
                if (m != null) {
                    if (s.getType() == 0 || s.getType() == 4) {
                        value[m[1].getValue() + 27] = value[m[1].getValue() + 27] + m[4].getValue();
                    } else {
                        value[m[1].getValue() + 33] = value[m[1].getValue() + 33] + m[4].getValue();
                    }
                }
                if (GameData.items[s.id.getValue()].suit != null) {
                    CheckSuit(suit, GameData.items[s.id.getValue()].suit.getValue());
                }
                EncodeInt item_special = GameData.items[s.id.getValue()].special;
                if (item_special != null && item_special.getValue() == 9) {
                    value[1] += s.getQuality() * 4 + 32;
                    value[2] += s.getQuality() * 4 + 32;
                }
            }
        }
        // Talent rows add their percent per level plus one, unchanged from the team version.
        if (talent != null) {
            for (EncodeInt t : talent) {
                if (t != null) {
                    for (EncodeInt[] row : GameData.talents[t.getValue()].Attribute) {
                        value[row[0].getValue()] = (int) (value[row[0].getValue()] + ((float) row[1].getValue() * (level.getValue() + 1) * 0.01f));
                    }
                }
            }
        }
        for (int[] is : suit) {
            Suit eq = GameData.suits[is[0]];
            PlayerSave.SuitLevel c = GameData.playerSave.getSuitLevel(eq.id.getValue());
            for (Suit.Data d : eq.data) {
                if (is[1] >= d.need.getValue()) {
                    if (c == null || c.lv.getValue() == d.level.getValue()) {
                        for (EncodeInt[] L : d.attribute) {
                            if (L[0].getValue() == 42) {
                                for (int i = 0; i < 5; i++) {
                                    value[i] = value[i] + L[2].getValue();
                                }
                            } else {
                                value[L[0].getValue()] = value[L[0].getValue()] + (L[2].getValue());
                            }
                        }
                    }
                }
            }
        }
        int[] data = new int[32];
        // Snapshot of the five base values; isFull rows added to value[0..4] afterwards do not
        // reach it.
        System.arraycopy(value, 0, data, 0, 5);
        if (getSpecialTalent() == 0) {
            for (int i = 0; i < 5; i++) {
                data[i] = (int) (data[i] * (special.getValue() * 0.006f + 1.12f));
            }
        }
        if (isFull) {
            if (GameData.pets[id.getValue()].attribute != null) {
                for (EncodeInt[] e : GameData.pets[id.getValue()].attribute) {
                    if (e[0].getValue() != 42) {
                        value[e[0].getValue()] = value[e[0].getValue()] + e[2].getValue();
                    } else {
                        for (int i = 0; i < 5; i++) {
                            value[i] = value[i] + e[2].getValue();
                        }
                    }
                }
            }
        }
        // Same derived formulas; base 100 at level 99 with value[23] 500 again gives 9702 before
        // value[5].
        data[5] = (int) ((data[0] * 30 + (level.getValue() + 5) * 60) * ((value[23] * 0.0001f) + 1) + value[5]);
        data[6] = (int) ((data[1] * 3 + (level.getValue() + 5) * 5) * ((value[24] * 0.0001f) + 1) + value[6] + value[8]);
        data[7] = (int) ((data[2] * 3 + (level.getValue() + 5) * 5) * ((value[24] * 0.0001f) + 1) + value[7] + value[8]);
        data[8] = data[3] + value[9];
        data[9] = (int) ((data[4] * 2 + (level.getValue() + 5) * 3) * ((value[25] * 0.0001f) + 1) + value[10] + value[12]);
        data[10] = (int) ((data[4] * 2 + (level.getValue() + 5) * 3) * ((value[25] * 0.0001f) + 1) + value[11] + value[12]);
        data[11] = value[13] + data[3];
        data[13] = value[15] + data[3];
        data[14] = value[16] + data[3];
        data[12] = data[0] + value[14];
        data[15] = value[17] + value[26] + data[1];
        data[16] = value[18] + value[26] + data[2];
        data[17] = value[19];
        data[18] = value[20];
        data[19] = value[21];
        data[20] = value[22];
        data[21] = value[27] + value[32];
        data[22] = value[28] + value[32];
        data[23] = value[29] + value[32];
        data[24] = value[30] + value[32];
        data[25] = value[31] + value[32];
        data[26] = value[33] + value[38];
        data[27] = value[34] + value[38];
        data[28] = value[35] + value[38];
        data[29] = value[36] + value[38];
        data[30] = value[37] + value[38];
        data[31] = value[39];
        // Each item with special 5 cuts the final data[5] factor by 0.15.
        float extra = 1;
        for (SaveItem it : equipments) {
            if (it != null && GameData.items[it.id.getValue()].special != null) {
                switch (GameData.items[it.id.getValue()].special.getValue()) {
                    case 1:
                        for (int i = 21; i < 26; i++) {
                            data[i] = data[i] + (it.quality.getValue() * 30 + 150);
                        }
                        break;
                    case 2:
                        for (int i = 26; i < 31; i++) {
                            data[i] = data[i] + (it.quality.getValue() * 30 + 150);
                        }
                        break;
                    case 4:
                        data[13] = data[13] + (it.quality.getValue() * 30 + 160);
                        break;
                    case 5:
                        extra = extra - 0.15f;
                        break;
                    case 6:
                        data[13] = data[13] - 160;
                        data[15] = data[15] + (it.quality.getValue() * 30 + 160);
                        data[16] = data[16] + (it.quality.getValue() * 30 + 160);
                        break;
                    case 8:
                        data[18] = data[18] + (it.quality.getValue() * 300 + 2400);
                        break;
                    case 10:
                        if (ability[1].getValue() > ability[2].getValue()) {
                            data[6] += (it.quality.getValue() * 30 + 240);
                        } else {
                            data[7] += (it.quality.getValue() * 30 + 240);
                        }
                        break;
                }
            }
        }
        int add_speed6 = 0;
        int add_speed7 = 0;
        int add_all = 0;
        int add6 = 0;
        int add7 = 0;
        // Every listed pet's special is applied in array order, compounding and truncating per
        // step; null entries are skipped here.
        for (SavePet pt : allPet) {
            if (pt != null) {
                switch (pt.getSpecialId()) {
                    case 1:
                        data[6] = (int) (data[6] * (pt.special.getValue() * 0.005f + 1.04f));
                        break;
                    case 2:
                        data[7] = (int) (data[7] * (pt.special.getValue() * 0.005f + 1.04f));
                        break;
                    case 3:
                        data[9] = (int) (data[9] * (pt.special.getValue() * 0.008f + 1.05f));
                        break;
                    case 4:
                        data[10] = (int) (data[10] * (pt.special.getValue() * 0.008f + 1.05f));
                        break;
                    case 5:
                        data[5] = (int) (data[5] * (pt.special.getValue() * 0.004f + 1.03f));
                        break;
                    case 6:
                        data[11] = (int) (data[11] * (pt.special.getValue() * 0.006f + 1.04f));
                        break;
                    case 8:
                        data[17] = data[17] + (pt.special.getValue() * 60 + 400);
                        break;
                    case 9:
                        data[18] = data[18] + (pt.special.getValue() * 60 + 400);
                        break;
                    case 10:
                        data[19] = data[19] + (pt.special.getValue() * 40 + 300);
                        break;
                    case 11:
                        data[20] = data[20] + (pt.special.getValue() * 40 + 300);
                        break;
                    case 12:
                        data[14] = (int) (data[14] * (pt.special.getValue() * 0.006f + 1.05f));
                        break;
                    case 13:
                        data[13] = (int) (data[13] * (pt.special.getValue() * 0.006f + 1.04f));
                        break;
                    case 14:
                        data[8] = (int) (data[8] * (pt.special.getValue() * 0.006f + 1.04f));
                        break;
                    case 18:
                        data[6] = (int) (data[6] * (pt.special.getValue() * 0.003f + 1.04f));
                        data[7] = (int) (data[7] * (pt.special.getValue() * 0.003f + 1.04f));
                        break;
                    case 19:
                        data[9] = (int) (data[9] * (pt.special.getValue() * 0.005f + 1.05f));
                        data[10] = (int) (data[10] * (pt.special.getValue() * 0.005f + 1.05f));
                        break;
                    case 24:
                        // Truncated shares that are added only at the end, crossing to data[6]/[7]
                        // and data[9]/[10] as in the team version.
                        add_speed6 += data[9] * (pt.special.getValue() * 0.004f + 0.05f);
                        add_speed7 += data[10] * (pt.special.getValue() * 0.004f + 0.05f);
                        break;
                    case 25:
                        add6 += data[6] * (pt.special.getValue() * 0.004f + 0.04f);
                        add7 += data[7] * (pt.special.getValue() * 0.004f + 0.04f);
                        break;
                    case 26:
                        for (int i = 21; i < 26; i++) {
                            data[i] = (int) (data[i] * (pt.special.getValue() * 0.015f + 1.1f));
                        }
                        break;
                    case 27:
                        add_all += (data[6] + data[7]) * 0.5f * (pt.special.getValue() * 0.003f + 0.03f);
                        break;
                    case 28:
                        data[11] = (int) (data[11] * (pt.special.getValue() * 0.004f + 1.03f));
                        data[17] = data[17] + (pt.special.getValue() * 40 + 300);
                        break;
                    case 29:
                        for (int i = 26; i < 31; i++) {
                            data[i] = data[i] + (pt.special.getValue() * 10 + 20);
                        }
                        data[18] = data[18] + (pt.special.getValue() * 40 + 300);
                        break;
                    case 31:
                        data[9] = (int) (data[9] * 0.95f);
                        data[10] = (int) (data[10] * 0.95f);
                        data[6] = (int) (data[6] * (pt.special.getValue() * 0.005f + 1.05f));
                        data[7] = (int) (data[7] * (pt.special.getValue() * 0.005f + 1.05f));
                        break;
                    case 32:
                        data[15] = data[15] + (pt.special.getValue() * 15 + 30);
                        break;
                    case 33:
                        data[16] = data[16] + (pt.special.getValue() * 15 + 30);
                        break;
                    case 34:
                        data[5] = (int) (data[5] * (pt.special.getValue() * 0.003f + 1.02f));
                        data[9] = (int) (data[9] * (pt.special.getValue() * 0.003f + 1.03f));
                        break;
                    case 35:
                        // Same divisor rule: special 10 gives 250.
                        float max = (300 - pt.special.getValue() * 5);
                        max = (data[9] + data[10]) / max;
                        data[19] = (int) (data[19] + max * 100);
                        break;
                }
            }
        }
        // The summed all-attack shares are added to data[21..25] once, after the member loop.
        for (int i = 21; i < 26; i++) {
            data[i] += add_all;
        }
        // Tiers come from the group's summed E divided by 80; a sum of 320 or more matches no
        // case.
        switch (allE[0] / 80) {
            case 3:
                data[11] = (int) (data[11] * 1.15f);
                data[17] += 2400;
                break;
            case 2:
                data[11] = (int) (data[11] * 1.12f);
                data[17] += 2000;
                break;
            case 1:
                data[11] = (int) (data[11] * 1.1f);
                data[17] += 800;
                break;
        }
        switch (allE[1] / 80) {
            case 3:
                data[8] = (int) (data[8] * 1.12f);
                data[13] = (int) (data[13] * 1.12f);
                data[14] = (int) (data[14] * 1.12f);
                break;
            case 2:
                data[8] = (int) (data[8] * 1.1f);
                data[13] = (int) (data[13] * 1.1f);
                data[14] = (int) (data[14] * 1.1f);
                break;
            case 1:
                data[13] = (int) (data[13] * 1.08f);
                data[14] = (int) (data[14] * 1.08f);
                break;
        }
        switch (allE[2] / 80) {
            case 3:
                data[5] = (int) (data[5] * 1.2f);
                data[18] += 2400;
                break;
            case 2:
                data[5] = (int) (data[5] * 1.15f);
                data[18] += 2000;
                break;
            case 1:
                data[5] = (int) (data[5] * 1.12f);
                data[18] += 800;
                break;
        }
        switch (allE[3] / 80) {
            case 3:
                data[19] += 1500;
                data[6] = (int) (data[6] * 1.06f);
                data[7] = (int) (data[7] * 1.06f);
                break;
            case 2:
                data[19] += 1200;
                break;
            case 1:
                data[19] += 500;
                break;
        }
        switch (allE[4] / 80) {
            case 3:
                data[9] = (int) (data[9] * 1.15f);
                data[10] = (int) (data[10] * 1.15f);
                data[20] += 1500;
                break;
            case 2:
                data[9] = (int) (data[9] * 1.12f);
                data[10] = (int) (data[10] * 1.12f);
                data[20] += 1200;
                break;
            case 1:
                data[9] = (int) (data[9] * 1.1f);
                data[10] = (int) (data[10] * 1.1f);
                data[20] += 500;
                break;
        }
        // Trait effects act on values already raised by member bonuses and tiers.
        switch (trait.getValue()) {
            case 0:
                data[5] = (int) (data[5] * 1.03f);
                break;
            case 1:
                data[6] = (int) (data[6] * 1.1f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 2:
                data[6] = (int) (data[6] * 1.1f);
                data[14] = (int) (data[14] * 0.9f);
                break;
            case 3:
                data[6] = (int) (data[6] * 1.1f);
                data[10] = (int) (data[10] * 0.9f);
                break;
            case 4:
                data[6] = (int) (data[6] * 1.1f);
                data[8] = (int) (data[8] * 0.9f);
                break;
            case 5:
                data[7] = (int) (data[7] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                break;
            case 6:
                data[7] = (int) (data[7] * 1.1f);
                data[9] = (int) (data[9] * 0.9f);
                break;
            case 7:
                data[7] = (int) (data[7] * 1.1f);
                data[14] = (int) (data[14] * 0.9f);
                break;
            case 8:
                data[7] = (int) (data[7] * 1.1f);
                data[8] = (int) (data[8] * 0.9f);
                break;
            case 9:
                data[8] = (int) (data[8] * 1.1f);
                data[14] = (int) (data[14] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 10:
                data[8] = (int) (data[8] * 1.15f);
                data[13] = (int) (data[13] * 0.9f);
                break;
            case 11:
                data[17] += 1500;
                data[12] = (int) (data[12] * 0.92f);
                break;
            case 12:
                data[11] = (int) (data[11] * 1.15f);
                data[10] = (int) (data[10] * 0.9f);
                break;
            case 13:
                data[11] = (int) (data[11] * 1.15f);
                data[9] = (int) (data[9] * 0.9f);
                break;
            case 14:
                data[18] += 1500;
                data[11] = (int) (data[11] * 0.92f);
                break;
            case 15:
                data[13] = (int) (data[13] * 1.05f);
                break;
            case 16:
                data[5] = (int) (data[5] * 1.1f);
                data[7] = (int) (data[7] * 0.92f);
                break;
            case 17:
                data[5] = (int) (data[5] * 1.1f);
                data[6] = (int) (data[6] * 0.92f);
                break;
            case 18:
                data[20] += 1000;
                data[13] = (int) (data[13] * 0.92f);
                break;
            case 19:
                data[19] += 1000;
                data[5] = (int) (data[5] * 0.94f);
                break;
            case 20:
                for (int i = 21; i < 26; i++) {
                    data[i] += level.getValue();
                }
                data[9] = (int) (data[9] * 0.95f);
                data[10] = (int) (data[10] * 0.95f);
                break;
            case 21:
                for (int i = 26; i < 31; i++) {
                    data[i] += level.getValue();
                }
                data[11] = (int) (data[11] * 0.92f);
                break;
            case 22:
                data[13] = (int) (data[13] * 0.92f);
                data[31] += 200;
                break;
        }
        // Own species talent effects, the same as in the team version.
        switch (getSpecialTalent()) {
            case 0:
                if (isFull && E[4].getValue() > 0) {
                    data[9] = (int) (data[9] * 1.2f);
                    data[10] = (int) (data[10] * 1.2f);
                    add_speed6 += data[9] * 0.25f;
                    add_speed7 += data[10] * 0.25f;
                }
                break;
            case 1:
                data[6] = (int) (data[6] * (special.getValue() * 0.003f + 1.04f));
                break;
            case 4:
                data[17] = data[17] + data[7] / 200 * (special.getValue() * 15 + 200);
                break;
            case 5:
                data[9] = (int) (data[9] * (special.getValue() * 0.004f + 1.07f));
                data[10] = (int) (data[10] * (special.getValue() * 0.004f + 1.07f));
                break;
            case 9:
                data[16] = (int) (data[16] + data[2] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 11:
                data[6] = (int) (data[6] + data[0] * (special.getValue() * 0.04f + 0.8f));
                data[7] = (int) (data[7] + data[0] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 12:
                data[11] = (int) (data[11] * (special.getValue() * 0.002f + 1.05f));
                break;
            case 15:
                // 20 + special per point of base 4, as before.
                data[5] = data[5] + data[4] * (special.getValue() + 20);
                break;
            case 16:
                data[6] = (int) (data[6] * (special.getValue() * 0.003f + 1.05f));
                data[7] = (int) (data[7] * (special.getValue() * 0.003f + 1.05f));
                break;
            case 18:
                data[6] = (int) (data[6] * (special.getValue() * 0.001f + 1.03f));
                data[7] = (int) (data[7] * (special.getValue() * 0.001f + 1.03f));
                data[9] = (int) (data[9] * (special.getValue() * 0.002f + 1.04f));
                data[10] = (int) (data[10] * (special.getValue() * 0.002f + 1.04f));
                break;
            case 21:
                data[8] = (int) (data[8] * (special.getValue() * 0.005f + 1.08f));
                break;
            case 25:
                data[23] = (int) (data[23] + level.getValue() * 0.2f * special.getValue());
                data[24] = (int) (data[24] + level.getValue() * 0.2f * special.getValue());
                break;
            case 26:
                data[7] = (int) (data[7] * (special.getValue() * 0.004f + 1.08f));
                break;
            case 27:
                data[15] = (int) (data[15] + data[1] * (special.getValue() * 0.04f + 0.8f));
                break;
            case 28:
                data[8] = (int) (data[8] + data[0] * 0.1f * (special.getValue() * 0.1f + 4f));
                break;
            case 31:
                data[19] = data[19] + (data[5] / 1000) * (special.getValue() * 2 + 80);
                if (isFull) {
                    data[6] = (int) (data[6] + data[5] * 0.02f);
                    data[7] = (int) (data[7] + data[5] * 0.02f);
                }
                break;
            case 32:
            case 34:
                data[8] = (int) (data[8] * (special.getValue() * 0.004f + 1.08f));
                break;
            case 33:
                data[17] = data[17] + (data[3] / 25 * (special.getValue() * 6 + 120));
                data[19] = data[19] + (data[2] / 25 * (special.getValue() * 4 + 100));
                break;
            case 35:
                data[6] = (int) (data[6] + data[4] * (special.getValue() * 0.04f + 0.8f));
                data[7] = (int) (data[7] + data[4] * (special.getValue() * 0.04f + 0.8f));
                break;
        }
        // Auras come from every listed pet with maxFull; the holder uses its own derived stat
        // instead of the flat amount.
        for (SavePet pt : allPet) {
            if (pt != null) {
                switch (pt.getSpecialTalent()) {
                    case 9:
                        if (pt.maxFull) {
                            if (this == pt) {
                                data[7] = data[7] + data[16] / 5;
                            } else {
                                data[7] += 600;
                            }
                        }
                        break;
                    case 15:
                        if (pt.maxFull) {
                            if (this == pt) {
                                data[31] = data[31] + data[5] / 10000 * 60;
                            } else {
                                data[31] += 300;
                            }
                        }
                        break;
                    case 27:
                        if (pt.maxFull) {
                            if (this == pt) {
                                data[6] = data[6] + data[15] / 5;
                            } else {
                                data[6] += 600;
                            }
                        }
                        break;
                }
            }
        }
        data[13] = (int) (data[13] * 1f);
        // The item reduction and the crossed shares are applied last, after all multipliers, as in
        // the team version.
        data[5] = (int) (data[5] * extra);
        data[6] = data[6] + add_speed6;
        data[7] = data[7] + add_speed7;
        data[9] = data[9] + add6;
        data[10] = data[10] + add7;
        return data;
    }
}
