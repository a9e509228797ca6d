/*
 * Tests the 灵宠 panel offline after start. FightPet shows the current team's slots, and PetListView
 * lists pets to pick, manage or release. PetAttributeUI holds a pet's details and opens the item,
 * skill, gear and awakening screens behind them. Views that place their tap areas while drawing
 * are drawn first and then touched at rect centers. Drawn text is checked through texts. saved()
 * reloads the save file, so tests check that a change was written to disk as well as held in
 * GameData.playerSave.
 */
package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * 灵宠 from Home: the team, the warehouse, a pet's details and what they open.
 */
public class PetPanelTest extends GameTest {
    /**
     * Opens 灵宠. A new game's starter pet is in team 1.
     */
    FightPet panel() {
        tap("灵宠");
        return find(FightPet.class);
    }

    SavePet starter() {
        // fightPets[team][slot] holds pet uids, with -1 for an empty slot.
        return GameData.playerSave.getPet(GameData.playerSave.fightPets[0][0]);
    }

    /**
     * A new pet outside every team, of the first species whose special differs from the starter's.
     */
    SavePet otherPet(int lv) {
        for (int id = 1; ; id++) {
            // Species ids are tried from 1 up; a pet sharing the starter's special would be
            // refused by the starter's team.
            SavePet pet = new SavePet(id, lv);
            if (pet.getSpecialId() != starter().getSpecialId()) {
                GameData.playerSave.addPet(pet);
                return pet;
            }
        }
    }

    static void touch(View v, RectF r) {
        touch(v, r.centerX(), r.centerY());
    }

    PlayerSave saved() {
        // Parses the save file anew, so what it returns reflects only what was written.
        return GameData.getPlayerSave(MainActivity.getFilePath(activity.getPath() + "/savedata"));
    }

    /**
     * Opens the details of the pet in team slot i: tap the slot, then 查看.
     */
    PetAttributeUI details(FightPet fightPet, int i) {
        touch(fightPet, fightPet.petDraws[i].rectF);
        tap("查看");
        PetAttributeUI ui = find(PetAttributeUI.class);
        // PetAttributeUI places talentRect, traitRect and useRect while drawing, so it is drawn
        // before any touch.
        draw(ui);
        return ui;
    }

    @Test
    public void panelShowsTheTeamAndItsFormation() {
        start();
        FightPet fightPet = panel();
        // A new game's team 1 has only the starter, in slot 0.
        assertSame(starter(), fightPet.petDraws[0].pet);
        assertNull(fightPet.petDraws[1].pet);
        assertTrue(texts(fightPet).contains(starter().getName()));
        assertTrue(texts(find(TeamUI.class)).contains("队伍1  阵容评分：" + GameData.playerSave.getTeamPoint(0)));
        tap("关闭界面");
        assertNull(find(FightPet.class));
    }

    @Test
    public void switchingTeamShowsAndSavesTheOtherTeam() {
        start();
        FightPet fightPet = panel();
        tap("切换队伍");
        tap("队伍3");
        // 队伍3 is index 2, both in the save and in the panel.
        assertEquals(2, GameData.playerSave.fightId.getValue());
        assertEquals(2, fightPet.fightId);
        assertNull(fightPet.petDraws[0].pet);
        assertTrue(texts(find(TeamUI.class)).contains("队伍3  阵容评分：0"));
        assertEquals(2, saved().fightId.getValue());
        // The first team's element totals are still its own.
        assertTrue(Arrays.stream(GameData.playerSave.getTeamE(0)).sum() > 0);
    }

    @Test
    public void aTappedEmptySlotTakesAPickedPet() {
        start();
        SavePet pet = otherPet(4);
        FightPet fightPet = panel();
        touch(fightPet, fightPet.petDraws[1].rectF);
        PetListView list = find(PetListView.class);
        // Tapping an empty slot opens the picker, with the starter at 0 and the new pet at 1.
        assertEquals(2, list.petDraws.size());
        touch(list, list.petDraws.get(1).rectF);
        assertEquals(pet.uid, GameData.playerSave.fightPets[0][1]);
        assertSame(pet, fightPet.petDraws[1].pet);
        assertNull(find(PetListView.class));
        // The pick is also written to the save file.
        assertEquals(pet.uid, saved().fightPets[0][1]);
    }

    @Test
    public void teamRulesRefuseAndTakeOut() {
        start();
        // A second pet of the starter's species, so it shares the starter's special.
        SavePet same = new SavePet(starter().id.getValue(), 4);
        GameData.playerSave.addPet(same);
        FightPet fightPet = panel();
        // A pet already in a team, and one whose special the team has, are refused.
        touch(fightPet, fightPet.petDraws[2].rectF);
        PetListView list = find(PetListView.class);
        // Index 0 is the starter, already in the team; index 1 is the copy of its species.
        touch(list, list.petDraws.get(0).rectF);
        assertEquals("该灵宠已在队伍中", ShadowToast.getTextOfLatestToast());
        touch(list, list.petDraws.get(1).rectF);
        assertEquals("队伍中已有同类灵宠", ShadowToast.getTextOfLatestToast());
        // Neither refusal fills slot 2.
        assertEquals(-1, GameData.playerSave.fightPets[0][2]);
        dialog().dismiss();
        // 下阵 empties the slot; then the same species may join.
        touch(fightPet, fightPet.petDraws[0].rectF);
        tap("下阵");
        assertEquals(-1, GameData.playerSave.fightPets[0][0]);
        assertNull(fightPet.petDraws[0].pet);
        touch(fightPet, fightPet.petDraws[0].rectF);
        list = find(PetListView.class);
        // With the starter out, the copy of its species now joins slot 0.
        touch(list, list.petDraws.get(1).rectF);
        assertEquals(same.uid, GameData.playerSave.fightPets[0][0]);
    }

    @Test
    public void warehouseListsPetsAndOpensOnesDetails() {
        start();
        SavePet pet = otherPet(4);
        panel();
        tap("魂兽仓库");
        PetListView list = find(PetListView.class);
        // The list's drawn strings hold the new pet's name and an 出战 label.
        List<String> texts = texts(list);
        assertTrue(texts.contains(pet.getName()));
        assertTrue(texts.contains("出战"));
        touch(list, list.petDraws.get(1).rectF);
        tap("查看");
        assertNotNull(find("灵兽属性"));
        assertSame(pet, find(PetAttributeUI.class).pet);
    }

    @Test
    public void detailsShowTalentsAndTraitTexts() {
        start();
        SavePet pet = starter();
        pet.level.set(29);
        // learnTalent at level 29 puts a talent into talent[0] for the details to show.
        pet.learnTalent();
        // The bond of special 5 at Lv6 raises max HP by 3 + 0.4 * 5 percent.
        GameData.pets[pet.id.getValue()].special.set(5);
        pet.special.set(5);
        PetAttributeUI ui = details(panel(), 0);
        // The drawn pieces are joined before searching, so the match holds however the line is
        // split.
        assertTrue(String.join("", texts(ui)).contains("羁绊效果：Lv6：全上阵最大生命提升5.0%"));
        Talent talent = GameData.talents[pet.talent[0].getValue()];
        assertTrue(texts(ui).contains(talent.name));
        // talentRect[0] opens a dialog with the first talent's name and info.
        touch(ui, ui.talentRect[0]);
        assertNotNull(find("天赋介绍"));
        assertNotNull(find(talent.info));
        dialog().dismiss();
        touch(ui, ui.traitRect);
        assertNotNull(find("性格介绍"));
        assertNotNull(find(pet.getTraitText()));
    }

    @Test
    public void detailedAttributesShowTheTeamsValues() {
        start();
        details(panel(), 0);
        tap("详细属性");
        // getAttribute(0) gives the values for team 0; the test ties indices 5, 17 and 31 to 气血,
        // 会心伤害 and 韧性.
        int[] data = starter().getAttribute(0);
        List<String> texts = texts(find(AttributeUI.class));
        // Each label is filled, then outlined, then its value follows.
        assertEquals(String.valueOf(data[5]), texts.get(texts.lastIndexOf("气血：") + 1));
        // Index 17 is shown in hundredths: e.g. 150 × 0.01f gives 1.5%.
        assertEquals(data[17] * 0.01f + "%", texts.get(texts.lastIndexOf("会心伤害：") + 1));
        assertEquals(String.valueOf(data[31]), texts.get(texts.lastIndexOf("韧性：") + 1));
    }

    static long totalExp(SavePet pet) {
        // Exp for every level below the current one, plus the current exp, so level-ups do not
        // hide a gain; e.g. level 2 with 50 exp gives 50 + petMaxExp[0] + petMaxExp[1].
        long exp = pet.exp.getValue();
        for (int i = 0; i < pet.level.getValue(); i++) exp += GameData.petMaxExp[i];
        return exp;
    }

    /**
     * Taps 使用 on the details, then the item with this id in the list that opens.
     */
    void use(PetAttributeUI ui, int id) {
        // useRect opens the list of usable items, and its cells are found by item id.
        touch(ui, ui.useRect);
        ItemListUI list = find(ItemListUI.class);
        for (ItemDraw itemDraw : list.itemDraws) {
            if (itemDraw.item.id.getValue() == id) {
                touch(list, itemDraw.rectF);
                return;
            }
        }
        throw new AssertionError("no item " + id);
    }

    @Test
    public void anExpPillRaisesThePetsExp() {
        start();
        GameData.playerSave.addItem(232, 2);
        SavePet pet = starter();
        long before = totalExp(pet);
        use(details(panel(), 0), 232);
        // One pill of 232 adds 1000 to the total exp and leaves 1 of 2.
        assertEquals(before + 1000, totalExp(pet));
        assertEquals(1, GameData.playerSave.getItemNumber(232));
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemsThatCannotApplyAreGivenBack() {
        start();
        SavePet pet = starter();
        GameData.playerSave.addItem(235, 1);
        GameData.playerSave.addItem(305, 2);
        // With every skill at quality 3 and the pet at level 99, both items are refused and kept.
        for (PetSkill skill : pet.skills) skill.quality.set(3);
        pet.level.set(99);
        PetAttributeUI ui = details(panel(), 0);
        use(ui, 235);
        assertTrue(ShadowToast.showedToast("宠物已满级"));
        assertEquals(1, GameData.playerSave.getItemNumber(235));
        use(ui, 305);
        assertTrue(ShadowToast.showedToast("宠物当前技能品质已完美"));
        assertEquals(2, GameData.playerSave.getItemNumber(305));
        PetSkill skill = pet.skills.get(0);
        // With one skill at quality 1, item 305 raises it one step and is spent.
        skill.quality.set(1);
        use(ui, 305);
        assertEquals(2, skill.quality.getValue());
        assertEquals(1, GameData.playerSave.getItemNumber(305));
        assertNotNull(find(pet.getName() + "的技能" + skill.getName() + "品质提升了一级"));
    }

    @Test
    public void bondStoneNeedsLv100AndTheBookTeachesASkillOnce() {
        start();
        SavePet pet = starter();
        GameData.playerSave.addItem(327, 2);
        GameData.playerSave.addItem(323, 2);
        PetAttributeUI ui = details(panel(), 0);
        use(ui, 327);
        assertNotNull(find("宠物等级达到100级后方可使用"));
        pet.level.set(99);
        pet.special.set(3);
        // At level 99 the stone applies, and special goes from 3 to 15.
        use(ui, 327);
        assertEquals(15, pet.special.getValue());
        use(ui, 327);
        assertNotNull(find("该宠物被动特质等级已高于或等于16级，无法继续提升！"));
        // The second stone is refused, so only one of 2 is spent.
        assertEquals(1, GameData.playerSave.getItemNumber(327));
        use(ui, 323);
        tap("确定选择");
        // Confirming with nothing picked shows a notice and spends nothing.
        assertNotNull(find("请先选择技能"));
        dialog().dismiss();
        SelectSkillUI select = find(SelectSkillUI.class);
        // SelectSkillUI places its circles while drawing; circles[0] is the first offered skill.
        draw(select);
        touch(select, select.circles[0].x, select.circles[0].y);
        PetSkill skill = select.getSelectSkill();
        assertFalse(pet.hasSkill(skill.id.getValue()));
        tap("确定选择");
        assertTrue(pet.hasSkill(skill.id.getValue()));
        assertEquals(1, GameData.playerSave.getItemNumber(323));
        // The same first skill is offered again; it is refused as already known and the book is
        // kept.
        use(ui, 323);
        select = find(SelectSkillUI.class);
        draw(select);
        touch(select, select.circles[0].x, select.circles[0].y);
        tap("确定选择");
        assertNotNull(find("已习得此技能"));
        assertEquals(1, GameData.playerSave.getItemNumber(323));
    }

    @Test
    public void aSkillIsTakenOffAndPutBack() {
        start();
        SavePet pet = starter();
        PetSkill skill = pet.eqSkills[0];
        details(panel(), 0);
        tap("技能列表");
        PetSkillListUI list = find(PetSkillListUI.class);
        draw(list);
        touch(list, 0);
        tap("卸下");
        assertNull(pet.eqSkills[0]);
        // Circles 0-4 are the equipped slots, and from 5 on they are the learned skills in
        // pet.skills order.
        touch(list, 5 + pet.skills.indexOf(skill));
        tap("装备");
        assertSame(skill, pet.eqSkills[0]);
        assertEquals("装备成功", ShadowToast.getTextOfLatestToast());
    }

    static void touch(PetSkillListUI list, int circle) {
        touch(list, list.circles[circle].x, list.circles[circle].y);
    }

    @Test
    public void skillSlotsRefuseDoublesAndOverflowAndBuffsShowTheirInfo() {
        start();
        SavePet pet = starter();
        Skill buffed = null;
        // The first non-boss skill that has buffs, so PetSkillUI has a buff rect to tap.
        for (Skill skill : GameData.skills) if (buffed == null && !skill.isBoss && skill.buff != null) buffed = skill;
        pet.skills.clear();
        pet.skills.add(new PetSkill(buffed.id.getValue(), 3, pet));
        // Five skills of other ids fill six in all; the first five are equipped, so the sixth, at
        // circle 10, is not.
        for (int id = 0; pet.skills.size() < 6; id++) if (id != buffed.id.getValue()) pet.skills.add(new PetSkill(id, 3, pet));
        for (int i = 0; i < 5; i++) pet.eqSkills[i] = pet.skills.get(i);
        details(panel(), 0);
        tap("技能列表");
        PetSkillListUI list = find(PetSkillListUI.class);
        draw(list);
        // With all five slots full, equipping the sixth skill is refused.
        touch(list, 10);
        tap("装备");
        assertEquals("装备栏已满", ShadowToast.getTextOfLatestToast());
        // Circle 5 is the buffed skill, already equipped.
        touch(list, 5);
        tap("装备");
        assertEquals("已装备该技能", ShadowToast.getTextOfLatestToast());
        PetSkillUI skillUI = find(PetSkillUI.class);
        draw(skillUI);
        // buffRectS is filled while drawing; the first rect opens the buff's dialog.
        touch(skillUI, skillUI.buffRectS.get(0));
        Buff buff = buffed.buff[0];
        assertNotNull(find(buff.name));
        String info = Function.getBuffInfo(buff.id.getValue(), buff.level.getValue());
        String text = ((TextView) find(dialog().getWindow().getDecorView(), ScrollView.class).getChildAt(0)).getText().toString();
        // A null buff info shows as 无.
        assertTrue(text.contains(info == null ? "无" : info));
        touch(list, 4);
        tap("卸下");
        // After 卸下 empties slot 4, tapping that slot again opens no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        touch(list, 4);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    static int equipment(int type, boolean special) {
        for (Item item : GameData.items)
            if (item.type.getValue() == type && item.level != null && item.level.getValue() == 0 && (item.special != null) == special)
                return item.id.getValue();
        throw new AssertionError("no level-0 equipment of type " + type);
    }

    SaveItem newEquipment(int id) {
        GameData.playerSave.addItem(id, 1);
        // The item that addItem just appended is taken from the end of the bag.
        return GameData.playerSave.items.get(GameData.playerSave.items.size() - 1);
    }

    /**
     * Taps the bag item in the 装备列表 grid, then 装备.
     */
    void putOn(SaveItem item) {
        ItemListUI bag = find(ItemListUI.class);
        for (ItemDraw itemDraw : bag.itemDraws) {
            // Matched by identity, so equal items are told apart.
            if (itemDraw.item == item) {
                touch(bag, itemDraw.rectF);
                tap("装备");
                return;
            }
        }
        throw new AssertionError("not in the bag");
    }

    @Test
    public void gearIsPutOnStrengthenedCastAndTakenOff() {
        start();
        SavePet pet = starter();
        pet.level.set(19);
        SaveItem item = newEquipment(equipment(0, false));
        GameData.playerSave.addItem(Function.magicCostList[0][0], 5);
        // One short of strongMoney[0] + magicMoneyCost[0], so strengthening is affordable but
        // casting needs the 1 added later.
        GameData.playerSave.money.set(Function.strongMoney[0] + Function.magicMoneyCost[0] - 1);
        details(panel(), 0);
        tap("装备列表");
        putOn(item);
        assertSame(item, pet.equipments[0]);
        assertFalse(GameData.playerSave.items.contains(item));
        PetEquipmentUI gear = find(PetEquipmentUI.class);
        touch(gear, gear.itemDraws[0].rectF);
        tap("强化");
        tap("强化");
        // Without the materials, and then without the money, nothing is taken or done.
        assertEquals("材料或金钱不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, item.strong.getValue());
        // Three of costStrongList[0] supply the strengthening material.
        GameData.playerSave.addItem(Function.costStrongList[0], 3);
        tap("强化");
        // Polled, since the strengthening finishes after a delay.
        waitUntil(() -> item.strong.getValue() == 1, "not strengthened");
        tap("关闭");
        tap("铸灵");
        // Reset so that the earlier toast cannot satisfy the next check.
        ShadowToast.reset();
        tap("开始铸灵");
        assertEquals("材料或金钱不足", ShadowToast.getTextOfLatestToast());
        assertNull(item.magicList[0]);
        GameData.playerSave.money.add(1);
        tap("开始铸灵");
        waitUntil(() -> item.magicList[0] != null, "not cast");
        tap("关闭铸灵");
        tap("卸下");
        assertNull(pet.equipments[0]);
        assertTrue(GameData.playerSave.items.contains(item));
    }

    @Test
    public void gearNeedsTheLevelAndAccessoriesReplaceTheSameSpecialOrTheWeakerOne() {
        start();
        SavePet pet = starter();
        Item[] same = new Item[2];
        // The pair kept is the last one found: two type-4 items with the same special, the lower
        // id first.
        for (Item a : GameData.items)
            for (Item b : GameData.items)
                if (a.type.getValue() == 4 && b.type.getValue() == 4 && a.special != null && b.special != null && a.id.getValue() < b.id.getValue() && a.special.getValue() == b.special.getValue())
                    same = new Item[]{a, b};
        SaveItem plain = newEquipment(equipment(4, false)), other = newEquipment(equipment(4, false));
        SaveItem first = newEquipment(same[0].id.getValue()), second = newEquipment(same[1].id.getValue());
        details(panel(), 0);
        tap("装备列表");
        putOn(plain);
        // At the starter's level the accessory is refused, and an info dialog shows instead.
        assertNull(pet.equipments[4]);
        assertNotNull(find("装备信息"));
        dialog().dismiss();
        pet.level.set(99);
        putOn(plain);
        putOn(first);
        // Accessories take slots 4 and 5.
        assertSame(plain, pet.equipments[4]);
        assertSame(first, pet.equipments[5]);
        // Another template of the same special takes that one's place.
        putOn(second);
        assertSame(second, pet.equipments[5]);
        assertTrue(GameData.playerSave.items.contains(first));
        // With both slots full, the new accessory replaces the one with the lower getPoint, and a
        // tie replaces slot 4.
        boolean fourIsWeaker = plain.getPoint() <= second.getPoint();
        putOn(other);
        assertSame(other, pet.equipments[fourIsWeaker ? 4 : 5]);
        assertTrue(GameData.playerSave.items.contains(fourIsWeaker ? plain : second));
    }

    @Test
    public void awakeningGivesTheFullSkillOnce() {
        start();
        FightPet fightPet = panel();
        details(fightPet, 0);
        tap("灵宠觉醒");
        assertEquals("等级达到100级的绝世资质灵宠才可觉醒", ShadowToast.getTextOfLatestToast());
        assertNull(find(FullUI.class));
        int id = 0;
        while (GameData.pets[id].evolve != null || new SavePet(id, 0).getFullSkill() == -1) id++;
        GameData.playerSave.addPet(id, 99, 80);
        // The new pet's uid is petUid - 1.
        SavePet pet = GameData.playerSave.getPet(GameData.playerSave.petUid - 1);
        tap("魂兽仓库");
        PetListView list = find(PetListView.class);
        // Row 1, after the starter.
        touch(list, list.petDraws.get(1).rectF);
        tap("查看");
        tap("灵宠觉醒");
        FullUI ui = find(FullUI.class);
        assertTrue(texts(ui).contains("未觉醒"));
        touch(ui, ui.fullRect);
        assertTrue(pet.isFull && pet.maxFull);
        assertTrue(pet.hasSkill(pet.getFullSkill()));
        int skills = pet.skills.size();
        // A second touch is refused and adds no skill.
        touch(ui, ui.fullRect);
        assertEquals("该灵宠已觉醒", ShadowToast.getTextOfLatestToast());
        assertEquals(skills, pet.skills.size());
        assertTrue(saved().getPet(pet.uid).maxFull);
    }

    /**
     * 魂兽仓库, the pet's row, 放生, 确定.
     */
    PetListView release(SavePet pet) {
        tap("魂兽仓库");
        PetListView list = find(PetListView.class);
        for (FightPet.PetDraw petDraw : list.petDraws) {
            if (petDraw.pet == pet) {
                touch(list, petDraw.rectF);
                tap("放生");
                tap("确定");
                return list;
            }
        }
        throw new AssertionError("not in the warehouse");
    }

    @Test
    public void releasingALv20PetTurnsSixtyPercentOfItsExpIntoPills() {
        start();
        SavePet pet = otherPet(30);
        pet.exp.set(1234);
        // Integer math: 60% of the pet's whole exp, rounded down.
        long exp = totalExp(pet) * 6 / 10;
        panel();
        PetListView list = release(pet);
        assertNull(GameData.playerSave.getPet(pet.uid));
        assertEquals(1, list.petDraws.size());
        PlayerSave save = GameData.playerSave;
        // Pill counts weighted 1000, 5000, 25000 and 125000 must fall within 1000 below the
        // target; e.g. a target of 7500 passes with one 233 and two 232, which make 7000.
        long pills = 1000L * save.getItemNumber(232) + 5000L * save.getItemNumber(233) + 25000L * save.getItemNumber(234) + 125000L * save.getItemNumber(235);
        assertTrue(pills + " of " + exp, pills <= exp && pills > exp - 1000);
        assertNotNull(find("获得物品"));
        assertNull(saved().getPet(pet.uid));
    }

    @Test
    public void releasingALowTeamPetGivesNothingAndEmptiesItsSlot() {
        start();
        SavePet pet = starter();
        FightPet fightPet = panel();
        PetListView list = release(pet);
        assertNull(GameData.playerSave.getPet(pet.uid));
        assertEquals(0, list.petDraws.size());
        assertNull(saved().getPet(pet.uid));
        // The bag still holds one item, so the release added nothing.
        assertEquals(1, GameData.playerSave.items.size());
        assertNull(find("获得物品"));
        assertFalse(texts(fightPet).contains(pet.getName()));
        touch(fightPet, fightPet.petDraws[0].rectF);
        // The emptied slot opens the pet picker.
        assertNotNull(find("选择灵宠"));
    }
}
