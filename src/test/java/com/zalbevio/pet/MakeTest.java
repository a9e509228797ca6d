/*
 * Tests 制作 offline through MakeItemView. setUp starts the game, sets 1000 money and opens the
 * panel. make presses the panel's button at a point scaled by the screen width, reads the made
 * item from the first entry of the 获得物品 list, and closes that list with 确定.
 */
package com.zalbevio.pet;

import static com.zalbevio.pet.BagTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

/**
 * 制作: equipment of a tier with its pity counter, and pills.
 */
public class MakeTest extends GameTest {
    MakeItemView panel;

    @Before
    public void setUp() {
        start();
        GameData.playerSave.money.set(1000);
        tap("制作");
        panel = find(MakeItemView.class);
    }

    /**
     * Taps the panel's 制作.
     */
    void pressMake() {
        // Both coordinates are fractions of activity.width, following the panel's width-based
        // layout; at a width of 1080 this is (540, 934.2).
        touch(panel, activity.width * 0.5f, activity.width * 0.865f);
    }

    /**
     * Taps the panel's 制作 and waits for what was made.
     */
    SaveItem make() {
        pressMake();
        waitFor("获得物品");
        SaveItem made = find(ItemListUI.class).items.get(0);
        tap("确定");
        return made;
    }

    @Test
    public void equipmentIsMadeFromItsTierMaterial() {
        GameData.playerSave.addItem(200, 5);
        SaveItem made = make();
        assertEquals(0, made.getLevel());
        assertEquals(made, GameData.playerSave.items.get(GameData.playerSave.items.size() - 1));
        // All 5 of item 200 are spent, and 1000 - 900 = 100 money; the counter
        // makeEquipmentLess[0] goes back to 0 on quality 3 and otherwise counts up to 1.
        assertEquals(0, count(200));
        assertEquals(900, GameData.playerSave.money.getValue());
        assertEquals(made.getQuality() == 3 ? 0 : 1, GameData.playerSave.makeEquipmentLess[0].getValue());
    }

    @Test
    public void makingIsRefusedWithoutTheMaterialOrTheMoney() {
        // The first press has neither the material nor enough money; the second has the material
        // but 99 money, one short of 100; neither press takes anything.
        pressMake();
        assertNotNull(find("材料或金钱不足"));
        assertEquals(1000, GameData.playerSave.money.getValue());
        dialog().dismiss();
        GameData.playerSave.addItem(200, 5);
        GameData.playerSave.money.set(99);
        pressMake();
        assertNotNull(find("材料或金钱不足"));
        assertEquals(5, count(200));
        assertEquals(99, GameData.playerSave.money.getValue());
    }

    @Test
    public void tenthMakeIsOrangeAndPillsAreMadeOneByOne() {
        // With the counter at 9, the next make is the tenth, which must come out quality 3 and
        // reset the counter.
        GameData.playerSave.makeEquipmentLess[0].set(9);
        GameData.playerSave.addItem(200, 5);
        assertEquals(3, make().getQuality());
        assertEquals(0, GameData.playerSave.makeEquipmentLess[0].getValue());
        MakeListView recipes = find(MakeListView.class);
        // Row 4 is 经验丹·黄: 3 of 228 make one 232.
        float h = recipes.getWidth() * 0.25f;
        // y is a top margin of 5 gaps of 0.02 × activity width, then four rows of height h, then
        // half a row: the middle of row 4.
        touch(recipes, recipes.getWidth() / 2f, activity.width * 0.02f * 5 + 4 * h + h / 2);
        GameData.playerSave.addItem(228, 3);
        make();
        assertEquals(1, count(232));
        assertEquals(0, count(228));
    }
}
