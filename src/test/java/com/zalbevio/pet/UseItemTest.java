/*
 * Tests using items from the bag. use adds one of an item, opens 包裹 on its first call and
 * afterwards refreshes that same list, selects the item's stack and taps 使用. box finds an item by
 * its box code, and lastPet, listed and held let the tests check what a box gave. Each test then
 * follows the dialog the item opens and checks that the item was consumed, or kept when it was
 * refused.
 */
package com.zalbevio.pet;

import static com.zalbevio.pet.BagTest.count;
import static com.zalbevio.pet.BagTest.item;
import static com.zalbevio.pet.BagTest.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * 包裹 → an item → 使用: boxes, energy potions and gift packs.
 */
public class UseItemTest extends GameTest {
    ItemListUI bag;

    @Before
    public void setUp() {
        start();
    }

    /**
     * Puts one of item in the bag, taps it in 包裹 and taps 使用.
     */
    SaveItem use(Item item) {
        GameData.playerSave.addItem(item.id.getValue(), 1);
        // Later calls in the same test refresh the open list with update(), so the newly added
        // stack appears without tapping 包裹 again.
        if (bag == null) {
            tap("包裹");
            bag = find(ItemListUI.class);
        } else bag.update();
        SaveItem used = stack(item.id.getValue());
        BagTest.tapItem(bag, used);
        tap("使用");
        return used;
    }

    static Item box(int code) {
        return item(i -> i.box != null && i.box.getValue() == code);
    }

    /**
     * The pet most recently stored.
     */
    static SavePet lastPet() {
        SavePet last = null;
        // The last non-null slot wins, so gaps in pets are skipped. With no pet at all the result
        // is null.
        for (SavePet pet : GameData.playerSave.pets) if (pet != null) last = pet;
        return last;
    }

    static boolean listed(EncodeInt[] ids, int id) {
        return Arrays.stream(ids).anyMatch(e -> e.getValue() == id);
    }

    /**
     * How many of the items listed in ids the bag holds.
     */
    static int held(EncodeInt[] ids) {
        // Every stack whose id is listed is summed, so several stacks of one id all count.
        return GameData.playerSave.items.stream().filter(i -> listed(ids, i.id.getValue())).mapToInt(i -> i.number.getValue()).sum();
    }

    @Test
    public void boxThreeGivesTheItemPicked() {
        Item box = box(3);
        // The first entry of the box's list, which the first cell of the picker is expected to
        // show.
        int prize = box.tb[0].getValue();
        int prizes = count(prize);
        use(box);
        tap("物品预览");
        assertNotNull(find("请选择需要获得的物品"));
        tap("确定");
        SelectItemList list = find(SelectItemList.class);
        touch(list, list.itemDraws[0].rectF.centerX(), list.itemDraws[0].rectF.centerY());
        assertEquals(prize, list.getItemId());
        tap("确定选择");
        assertEquals(0, count(box.id.getValue()));
        // For type below 5 the test only checks that a stack with that id now exists. Otherwise
        // the count must rise by exactly one.
        if (GameData.items[prize].type.getValue() < 5) assertEquals(prize, stack(prize).id.getValue());
        else assertEquals(prizes + 1, count(prize));
        assertNotNull(find("获得物品"));
    }

    @Test
    public void petPickerAsksForAChoiceAndNeedsTheBox() {
        Item box = box(1);
        SaveItem used = use(box);
        // Confirming before any pet is chosen only brings the prompt.
        tap("确定选择");
        assertNotNull(find("请选择需要获得的灵宠"));
        tap("确定");
        SelectPetListView list = find(SelectPetListView.class);
        touch(list, list.itemDraws[0].rectF.centerX(), list.itemDraws[0].rectF.centerY());
        SavePet before = lastPet();
        // The box has gone from the bag while the picker was open.
        GameData.playerSave.items.remove(used);
        tap("确定选择");
        assertEquals("物品不存在", ShadowToast.getTextOfLatestToast());
        // The failed confirmation stored no pet.
        assertEquals(before, lastPet());
        GameData.playerSave.addItem(box.id.getValue(), 1);
        tap("确定选择");
        // With the box back, the choice tb[0] becomes the newest pet and the box is used up.
        assertEquals(box.tb[0].getValue(), lastPet().id.getValue());
        assertEquals(0, count(box.id.getValue()));
        assertNotNull(find("获得宠物" + GameData.pets[box.tb[0].getValue()].name + "!"));
    }

    @Test
    public void randomBoxesGiveFromTheirList() {
        Item petBox = box(0), itemBox = box(2);
        use(petBox);
        assertTrue(listed(petBox.tb, lastPet().id.getValue()));
        assertEquals(0, count(petBox.id.getValue()));
        int held = held(itemBox.tb);
        use(itemBox);
        // Whichever listed item was drawn, their total rises by exactly one.
        assertEquals(held + 1, held(itemBox.tb));
        assertEquals(0, count(itemBox.id.getValue()));
    }

    @Test
    public void giftPackGivesEveryPair() {
        Item pack = item(i -> i.sdk != null);
        int[] before = new int[GameData.items.length];
        // before is indexed by item id and sized to all items, so any id in sdk fits.
        for (EncodeInt[] pair : pack.sdk) before[pair[0].getValue()] = count(pair[0].getValue());
        use(pack);
        for (EncodeInt[] pair : pack.sdk)
            if (GameData.items[pair[0].getValue()].type.getValue() > 4)
                assertTrue(count(pair[0].getValue()) >= before[pair[0].getValue()] + pair[1].getValue());
        assertEquals(0, count(pack.id.getValue()));
        assertNotNull(find("获得物品"));
    }

    @Test
    public void energyPotionWaitsUntilItWouldNotOverflow() {
        Item potion = item(i -> i.energy != null && i.box == null && i.sdk == null);
        int e = potion.energy.getValue();
        // Energy plus the potion's value comes to exactly 1000, a level the game refuses. With e
        // 200, energy is 800 and the message names 200.
        GameData.playerSave.energy.set(1000 - e);
        use(potion);
        assertNotNull(find("请在活力低于" + e + "时使用，避免活力溢出后的浪费！"));
        assertEquals(1, count(potion.id.getValue()));
        tap("确定");
        // The gain is the potion's own value, whatever it is.
        potion.energy.set(300);
        GameData.playerSave.energy.set(100);
        tap("使用");
        // 100 plus the potion's 300 gives 400, taken from the potion's own value and not any fixed
        // amount.
        assertEquals(400, GameData.playerSave.energy.getValue());
        assertEquals(0, count(potion.id.getValue()));
    }

    @Test
    public void datedBoxesHaveExpired() {
        // Sets energyTime to the present, in seconds since 1970, before the dated boxes are tried.
        GameData.playerSave.energyTime = System.currentTimeMillis() / 1000;
        SavePet pet = lastPet();
        for (int code : new int[]{10086, 10010}) {
            Item box = box(code);
            int items = GameData.playerSave.items.size();
            use(box);
            assertNotNull(find("该物品已过期"));
            // One more stack than before: the box use() added is still there, since nothing was
            // consumed.
            assertEquals(items + 1, GameData.playerSave.items.size());
            tap("确定");
        }
        // Neither box added a pet.
        assertEquals(pet, lastPet());
    }
}
