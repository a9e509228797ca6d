/*
 * Robolectric tests of battles. Some drive the real UI from Home and wait on the running fight
 * thread. Others stop the fight thread from fightThread() and call attack directly, with a fixed
 * random roll, so that each hit comes out the same every time. The rest check pet attribute arrays
 * and skill picks. side filters sprites by team, 0 for the player and 1 for the enemies. win
 * zeroes every enemy's attribute[0] and waits for the result dialog. The fight thread writes the
 * battle log, so reads of it lock on battleLog. Tests that change the shared GameData tables put
 * them back in a finally block.
 */
package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Battles from Home: a move and a map battle, a boss fight, a trial floor, a fight with
 * manual and automatic turns to its result and a catch after a won battle;
 * then hits worked out by hand, the sprites' buffs and skills, and the pet values a battle starts
 * from.
 */
public class BattleTest extends GameTest {
    static void tap(View v, RectF r) {
        // Touches the middle of the rect.
        touch(v, r.centerX(), r.centerY());
    }

    /**
     * Starts the i-th battle of the current map from Home's map.
     */
    BattleUI mapBattle(int i) {
        MapView map = find(MapView.class);
        // Drawing first lays out eventRects, which are empty until then.
        draw(map);
        tap(map, map.eventRects[i]);
        return find(BattleUI.class);
    }

    static List<BattleSprite> side(BattleUI ui, int team) {
        List<BattleSprite> sprites = new ArrayList<>();
        // Keeps the order of battleFiled.sprites, so get(0) is the first sprite of that team.
        for (BattleSprite s : ui.battleFiled.sprites) if (s.team.getValue() == team) sprites.add(s);
        return sprites;
    }

    /**
     * Ends the battle in a win: every enemy falls at once.
     */
    void win(BattleUI ui) {
        // Nothing else is needed: the fight thread notices the fallen enemies on its own, and
        // waitFor blocks until the result dialog appears.
        for (BattleSprite s : side(ui, 1)) s.attribute[0].set(0);
        waitFor("战斗结算");
    }

    @Test
    public void movesOnTheMapAndGivesUpAMapBattle() {
        start();
        MapView map = find(MapView.class);
        draw(map);
        // 灵溪村 (0,0) has 青石小径 below and 溪畔草地 to the right, nothing above or left.
        assertTrue(map.moveRects[0].isEmpty() && map.moveRects[2].isEmpty());
        // Index 1 moves one step down, so mapID[1] goes from 0 to 1.
        tap(map, map.moveRects[1]);
        assertEquals(1, GameData.playerSave.mapID[1].getValue());
        // Saved: the save the game would load next.
        assertEquals(1, GameData.getPlayerSave(MainActivity.getFilePath(activity.getPath() + "/savedata")).mapID[1].getValue());
        // 水灵蛙出没 is battle 2.
        BattleUI ui = mapBattle(0);
        assertEquals("水灵蛙", side(ui, 1).get(0).name);
        assertEquals(1, side(ui, 1).size());
        // A tap on a sprite shows its details.
        draw(ui);
        tap(ui, side(ui, 1).get(0).rect);
        assertNotNull(find("精灵详情"));
        assertNotNull(find(BattleSpriteUI.class));
        dialog().dismiss();
        // Giving up leads to the failure dialog, and confirming it closes the battle.
        tap("认输");
        waitFor("战斗失败");
        tap("确定");
        assertNull(find(BattleUI.class));
    }

    @Test
    public void fightsManualAndAutomaticTurnsToTheResult() {
        start();
        int money = GameData.playerSave.money.getValue();
        BattleUI ui = mapBattle(0);
        tap("加速：关");
        assertTrue(GameData.playerSave.addSpeed);
        // Both sides hold out through the manual turns.
        for (BattleSprite s : ui.battleFiled.sprites) {
            s.maxHp.set(1000000);
            s.attribute[0].set(1000000);
        }
        BattleSprite enemy = side(ui, 1).get(0);
        // Waits until the fight thread reaches a turn of the player's own pet.
        waitUntil(() -> ui.skillOpen, "no manual turn");
        BattleSprite pet = ui.currentSprite;
        draw(ui);
        // 普攻 waits for its target, which must be an enemy.
        tap(ui, ui.skillRects[0]);
        assertTrue(ui.isSelect);
        // Tapping one's own pet is ignored: the skill panel stays open, still waiting for an
        // enemy.
        tap(ui, pet.rect);
        assertTrue(ui.skillOpen);
        tap(ui, enemy.rect);
        assertFalse(ui.skillOpen);
        // The log is read under its lock because the fight thread adds to it at the same time.
        waitUntil(() -> {
            synchronized (ui.battleFiled.battleLog) {
                for (BattleLog.LogText l : ui.battleFiled.battleLog.logTexts)
                    if (l.source == pet && l.target == enemy && l.skill.name.equals("普攻")) return true;
            }
            return false;
        }, "the chosen attack was never made");
        // Left alone, the next manual turn takes the automatic choice when its clock runs out.
        waitUntil(() -> ui.skillOpen, "no second manual turn");
        // After 26 seconds the turn is still open, and 2 more seconds close it, so the clock runs
        // out between 26 and 28 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertTrue(ui.skillOpen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(ui.skillOpen);
        // With the enemy at 1 HP, the automatic turns end the battle quickly.
        enemy.attribute[0].set(1);
        tap("自动：关");
        assertTrue(GameData.playerSave.isAuto);
        waitFor("战斗结算");
        // The payout checked is battles[0].money, added to the money held before the battle.
        assertEquals(money + GameData.battles[0].money.getValue(), GameData.playerSave.money.getValue());
        tap("详情");
        assertNotNull(find("战斗详情"));
        assertNotNull(find(BattleResultUI.class));
        dialog().dismiss();
        tap("确定");
        assertNull(find(BattleUI.class));
    }

    @Test
    public void bossFightChargesEnergyAndDropsOnlyWithEnoughEnergy() {
        start();
        // 山挥 costs 50; its second battle always drops 200 x3.
        GameData.playerSave.energy.set(60);
        for (int energy : new int[]{10, 10}) {
            int stones = GameData.playerSave.getItemNumber(200);
            tap("传承");
            BossView boss = find(BossView.class);
            draw(boss);
            tap(boss, boss.fightRects[1]);
            assertNull(find("传承殿"));
            BattleUI ui = find(BattleUI.class);
            assertSame(GameData.bosses[0], ui.battleFiled.boss);
            // Read before the fight, because the fight changes the energy.
            boolean enough = GameData.playerSave.energy.getValue() >= 50;
            win(ui);
            assertEquals(energy, GameData.playerSave.energy.getValue());
            assertEquals(enough, find("物品掉落") != null);
            assertEquals(stones + (enough ? 3 : 0), GameData.playerSave.getItemNumber(200));
            // Boss fights never offer a catch.
            assertNull(find("灵宠捕捉"));
            tap("确定");
        }
    }

    @Test
    public void trialFloorRisesOnAWinOnly() {
        start();
        tap("试炼");
        // The text comes from the trial panel's current-floor row.
        assertNotNull(find("当前层数：0"));
        tap("挑战");
        BattleUI ui = find(BattleUI.class);
        // Floor 0 fights team group 0: pets 2, 5, 8 and 11 at level 99.
        List<BattleSprite> enemies = side(ui, 1);
        assertEquals(4, enemies.size());
        assertEquals(GameData.pets[8].name, enemies.get(2).name);
        assertEquals(99, enemies.get(2).level.getValue());
        // Item 313 is counted before the win, so only the reward itself is measured.
        int tokens = GameData.playerSave.getItemNumber(313);
        win(ui);
        assertEquals(1, GameData.playerSave.currentLevel.getValue());
        assertEquals(1, GameData.playerSave.maxLevel.getValue());
        int won = GameData.playerSave.getItemNumber(313) - tokens;
        // The reward is random, one or two.
        assertTrue(won == 1 || won == 2);
        assertNull(find("灵宠捕捉"));
        tap("确定");
        tap("试炼");
        assertNotNull(find("当前层数：1"));
        tap("挑战");
        // Floor 1 fights group 1, starting with pet 14; losing leaves the floor as it is.
        assertEquals(GameData.pets[14].name, side(find(BattleUI.class), 1).get(0).name);
        tap("认输");
        waitFor("战斗失败");
        tap("确定");
        assertEquals(1, GameData.playerSave.currentLevel.getValue());
    }

    @Test
    public void catchesThePetOfAWonMapBattleOnlyWithItsRing() {
        start();
        // 铁羽雀 drops pet 3 at level 3, which takes 捕捉环·黄; the new player has five.
        win(mapBattle(0));
        // All five rings are removed, so the first catch has to be refused.
        GameData.playerSave.costItem(300, 5);
        int pets = countPets();
        CatchView catchView = find(CatchView.class);
        draw(catchView);
        tap(catchView, catchView.catchClicks[0].rect);
        assertNotNull(find("是否消耗捕捉环·黄*1捕捉该灵兽？"));
        tap("确定");
        assertEquals("缺少道具捕捉环·黄", ShadowToast.getTextOfLatestToast());
        // A refused catch adds no pet.
        assertEquals(pets, countPets());
        GameData.playerSave.addItem(300, 1);
        tap(catchView, catchView.catchClicks[0].rect);
        tap("确定");
        assertEquals("捕捉成功", ShadowToast.getTextOfLatestToast());
        assertEquals(pets + 1, countPets());
        // A successful catch uses up the one ring that was added back.
        assertEquals(0, GameData.playerSave.getItemNumber(300));
        assertTrue(catchView.catchClicks[0].isCatch);
        tap("确定");
    }

    static int countPets() {
        int n = 0;
        // The pets array can hold null slots, so only filled ones are counted.
        for (SavePet p : GameData.playerSave.pets) if (p != null) n++;
        return n;
    }

    @Test
    public void talent22AlliesJoinTheAttack() {
        start();
        // This gives the battle a second player pet, which serves as the ally.
        GameData.playerSave.addPet(3, 4);
        BattleUI ui = mapBattle(0);
        tap("加速：关");
        tap("自动：关");
        for (BattleSprite s : ui.battleFiled.sprites) {
            s.maxHp.set(1000000);
            s.attribute[0].set(1000000);
        }
        // The ally never gets a turn of its own, so any attack of its is a joint one. The talent-22
        // pet only has 普攻, of three hits, whose later hits give the joint attack its time; at
        // level 80 its allies always join.
        BattleSprite pet = side(ui, 0).get(0), ally = side(ui, 0).get(1);
        // With speed 0, the ally never acts on a turn of its own.
        ally.speed.set(0);
        for (int i = 1; i < pet.skills.length; i++) pet.skills[i] = null;
        // Three hits give the ally time to join before the attack ends.
        pet.skills[0].number = 3;
        pet.talentLevel = 80;
        pet.talent = 22;
        waitUntil(() -> {
            synchronized (ui.battleFiled.battleLog) {
                for (BattleLog.LogText l : ui.battleFiled.battleLog.logTexts)
                    if (l.source == ally) return true;
            }
            return false;
        }, "the ally never joined");
        tap("认输");
        waitFor("战斗失败");
        tap("确定");
    }

    @Test
    public void talent19ResetsOnlyTheFilledSkillSlots() {
        start();
        BattleUI ui = mapBattle(0);
        tap("加速：关");
        tap("自动：关");
        for (BattleSprite s : ui.battleFiled.sprites) {
            s.maxHp.set(1000000);
            s.attribute[0].set(1000000);
        }
        // With both of its marks, a full talent-19 pet resets its cooldowns at its turn. The new
        // player's pet leaves slot 5 empty.
        BattleSprite pet = side(ui, 0).get(0);
        // The empty slot 5 is the case the reset has to pass over.
        assertNull(pet.skills[5]);
        // Both marks are added with round -1 and are never removed during the test; the reset then
        // shows up as buff 92.
        pet.addBuff(76, "日曜", 0, 1, -1, 0, 0);
        pet.addBuff(77, "月华", 0, 1, -1, 0, 0);
        pet.isFull = true;
        pet.talent = 19;
        waitUntil(() -> pet.hasBuff(92) != null, "日月轮转 never came");
        tap("认输");
        waitFor("战斗失败");
        tap("确定");
    }

    /**
     * The fight thread of map battle 0, opened but not shown, stopped so that hits are worked out
     * by hand. Its damage roll is fixed at 1.
     */
    FightThread fightThread() throws InterruptedException {
        // Creating the battle starts its thread. Clearing isRun and joining makes sure no other
        // thread touches the sprites while the test works out hits.
        FightThread thread = new BattleFiled(activity, 0).fightThread;
        thread.isRun = false;
        thread.join();
        // nextInt always returns the middle of its range, for example 50 for a bound of 100.
        thread.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return bound / 2;
            }
        };
        return thread;
    }

    /**
     * A sprite of the new player's pet, on the enemy side, that neither dodges, crits nor softens
     * hits: hit 1000, dodge 0, crit -1 and ren 0.
     */
    static BattleSprite sprite() {
        BattleSprite sprite = new BattleSprite(GameData.playerSave.pets[0], 0);
        // level is 5 * (level + 5): a level-1 pet gives 30, so attribute[6] becomes 970. Each
        // field is set to its wanted value minus this term, so the value after the level term is
        // added is exactly hit 1000, dodge 0, crit -1 and ren 0.
        int level = 5 * (sprite.level.getValue() + 5);
        sprite.attribute[6].set(1000 - level);
        sprite.attribute[7].set(-level);
        sprite.attribute[8].set(-1 - level);
        sprite.attribute[26].set(0);
        return sprite;
    }

    /**
     * One use of the skill by sprite on target, worked out by the thread: its hits.
     */
    static List<FightThread.AttackResult> attack(FightThread thread, BattleSprite sprite, BattleSprite target, BattleSprite.Skill skill) {
        // The list is cleared first, so it holds only this skill's hits. It is the thread's own
        // list, so the next call clears it again.
        thread.attackResults.clear();
        thread.attack(sprite, target, skill);
        return thread.attackResults;
    }

    @Test
    public void critAndDodgeBuffsRaiseTheirRates() throws InterruptedException {
        start();
        FightThread thread = fightThread();
        BattleSprite sprite = sprite(), target = sprite();
        int level = 5 * (sprite.level.getValue() + 5);
        // Crit 19 against anti-crit 5 always crits; a level-1 crit buff keeps it at 19.
        sprite.attribute[8].set(19 - level);
        target.attribute[9].set(5 - level);
        // Each crit buff is tried alone on a cleared buff list.
        for (int buff : new int[]{40, 49}) {
            sprite.buffs.clear();
            sprite.addBuff(buff, "", 0, 1, 3, 0, 0);
            assertTrue(attack(thread, sprite, target, new BattleSprite.Skill()).get(0).isCritical);
        }
        // Dodge 3300 against hit 1000 grows to 3564 with the level-1 dodge buff, which always
        // dodges.
        target.attribute[7].set(3300 - level);
        target.addBuff(67, "", 1, 1, 3, 0, 0);
        assertTrue(attack(thread, sprite, target, new BattleSprite.Skill()).get(0).miss);
    }

    @Test
    public void talent10DefendsByItsOwnFightAndTakesLessOnlyInItsRage() throws InterruptedException {
        start();
        FightThread thread = fightThread();
        BattleSprite sprite = sprite(), target = sprite();
        sprite.attribute[1].set(10000);
        sprite.attribute[2].set(10000);
        target.attribute[3].set(500);
        target.attribute[4].set(500);
        target.talent = 10;
        target.isFull = true;
        // Damage comes back negative, so it is negated to compare sizes.
        int calm = -attack(thread, sprite, target, new BattleSprite.Skill()).get(0).damage;
        // Out of its rage, the target's own fight raises its defence, 1.4 times at 5000.
        target.fight = 5000;
        int ready = -attack(thread, sprite, target, new BattleSprite.Skill()).get(0).damage;
        assertTrue(ready < calm);
        // In its rage it defends as much and takes 15% less.
        target.isFight = true;
        // The cast to int drops the fraction, as the 15% cut does.
        assertEquals((int) (ready * 0.85f), -attack(thread, sprite, target, new BattleSprite.Skill()).get(0).damage);
    }

    @Test
    public void talent25SplitsItsWaterAndFireDamageOverTheHits() throws InterruptedException {
        start();
        FightThread thread = fightThread();
        BattleSprite sprite = sprite(), target = sprite();
        // With no attack and no defence only the element part is left.
        sprite.attribute[1].set(0);
        sprite.attribute[2].set(0);
        target.attribute[3].set(0);
        target.attribute[4].set(0);
        sprite.talent = 25;
        BattleSprite.Skill skill = new BattleSprite.Skill();
        // e picks the element, and quality 0 keeps the skill's own bonus out of the numbers.
        skill.e = 2;
        skill.quality.set(0);
        int whole = -attack(thread, sprite, target, skill).get(0).damage;
        skill.number = 2;
        List<FightThread.AttackResult> hits = attack(thread, sprite, target, skill);
        assertEquals(2, hits.size());
        // A margin of 1 allows for each hit being rounded on its own.
        assertEquals(whole, -hits.get(0).damage - hits.get(1).damage, 1);
    }

    @Test
    public void talent28TurnsDamageTakenIntoReduction() throws InterruptedException {
        start();
        FightThread stopped = fightThread();
        BattleSprite target = sprite();
        target.talent = 28;
        target.isFull = true;
        // The buff starts with value 50 and value1 0.
        target.addBuff(91, "龙威", 0, 1, -1, 50, 0);
        FightThread.AttackResult hit = new FightThread.AttackResult();
        hit.source = sprite();
        hit.target = target;
        hit.skill = new BattleSprite.Skill();
        // The hit is 10% of max HP. That is three whole 3% steps, so 50 becomes 47 and value1
        // becomes 3.
        hit.damage = -target.maxHp.getValue() / 10;
        // A new thread runs the hit queued on the stopped battle's field. The test waits until the
        // queue is empty, then stops that thread too.
        FightThread thread = new FightThread();
        thread.battleFiled = stopped.battleFiled;
        thread.attackResults.add(hit);
        thread.start();
        waitUntil(thread.attackResults::isEmpty, "the hit never landed");
        thread.isRun = false;
        thread.join();
        // Each 3% of max HP taken turns 1 of its 50 points of damage into reduction.
        assertEquals(47, target.hasBuff(91).value.getValue());
        assertEquals(3, target.hasBuff(91).value1.getValue());
    }

    @Test
    public void aBuffAddedAgainIsKeptOnce() {
        start();
        BattleSprite sprite = sprite();
        // Equipment magic comes as a whole buff. One of the same id that lasts no longer leaves
        // the first as it is.
        for (int round : new int[]{3, 2}) {
            BattleSprite.SpriteBuff buff = new BattleSprite.SpriteBuff();
            buff.id = new EncodeInt(40);
            buff.level = new EncodeInt(1);
            buff.round = new EncodeInt(round);
            // The second buff lasts 2 rounds, which is not longer than 3, so the first buff keeps
            // its 3 rounds.
            sprite.addBuff(buff);
        }
        assertEquals(1, sprite.buffs.size());
        assertEquals(3, sprite.hasBuff(40).round.getValue());
    }

    @Test
    public void findSkillPassesOverEmptySlots() {
        start();
        // The new player's pet has one skill, so slots 2 to 5 are empty.
        BattleSprite sprite = sprite();
        assertNull(sprite.skills[2]);
        assertNull(sprite.findSkill("落雷"));
        // Looking a skill up by name returns the very object held in its slot.
        assertSame(sprite.skills[1], sprite.findSkill(sprite.skills[1].name));
    }

    @Test
    public void trait22CutsHitNotPenetration() {
        start();
        SavePet pet = GameData.playerSave.pets[0];
        pet.level.set(99);
        // Trait 0 only raises HP.
        pet.trait.set(0);
        // getAttribute(0) and getAttribute with the pet's own team both give arrays; each is
        // checked under trait 22.
        int[] team = pet.getAttribute(0), own = pet.getAttribute(new SavePet[]{pet});
        pet.trait.set(22);
        for (int[][] data : new int[][][]{{team, pet.getAttribute(0)}, {own, pet.getAttribute(new SavePet[]{pet})}}) {
            // Under trait 22, index 13 is cut to 92%, index 15 stays the same, and index 31 gains
            // 200.
            assertEquals((int) (data[0][13] * 0.92f), data[1][13]);
            assertEquals(data[0][15], data[1][15]);
            assertEquals(data[0][31] + 200, data[1][31]);
        }
    }

    @Test
    public void awakenedTalent27GainsAFifthOfItsPenetrationAsAttack() {
        start();
        SavePet pet = GameData.playerSave.pets[0];
        pet.level.set(99);
        pet.isFull = true;
        // No species has talent 27, so the starter's takes it here.
        Pet species = GameData.pets[pet.id.getValue()];
        EncodeInt talent = species.talent;
        // The species table is shared by every test, so the old talent is put back in the finally
        // block.
        species.talent = new EncodeInt(27);
        try {
            int[] team = pet.getAttribute(0), own = pet.getAttribute(new SavePet[]{pet});
            // maxFull brings the talent in; team[15] / 5 is integer division, so 1234 adds 246.
            pet.maxFull = true;
            assertEquals(team[6] + team[15] / 5, pet.getAttribute(0)[6]);
            assertEquals(own[6] + own[15] / 5, pet.getAttribute(new SavePet[]{pet})[6]);
        } finally {
            species.talent = talent;
        }
    }

    @Test
    public void levelFourPickTakesNoBossSkill() {
        start();
        // At level 4 a pet with no skill is given one. With every skill a boss skill, it gets none.
        SavePet pet = GameData.playerSave.pets[0];
        pet.skills.clear();
        // The flags are saved here and put back in the finally block, even if rollSkill throws.
        boolean[] boss = new boolean[GameData.skills.length];
        for (int i = 0; i < boss.length; i++) {
            boss[i] = GameData.skills[i].isBoss;
            GameData.skills[i].isBoss = true;
        }
        try {
            pet.rollSkill();
        } finally {
            for (int i = 0; i < boss.length; i++) GameData.skills[i].isBoss = boss[i];
        }
        assertTrue(pet.skills.isEmpty());
    }
}
