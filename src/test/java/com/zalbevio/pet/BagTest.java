/*
 * Robolectric tests of the bag screen. setUp runs start() before each test. Each test then puts
 * items into GameData.playerSave, taps through the real dialogs by their visible labels, and
 * checks the save, the drawn list and the latest toast. The helpers pick table rows by predicate,
 * build level-0 equipment, and find a bag stack by id. openItem and tapItem match list cells by
 * object identity, so the SaveItem passed in must be the very object held in the save.
 * Strengthening and casting finish after the tap, so those tests wait until ProgressDialog.isShow
 * drops before checking the result.
 */
package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 包裹: the list and its tabs, 背包整理, 一键分解, item info, selling, 合成, 强化, 铸灵 and 分解.
 * Using items (使用) is in UseItemTest.
 */
public class BagTest extends GameTest {
    @Before
    public void setUp() {
        start();
    }

    /**
     * The first row of the item table that p accepts.
     */
    static Item item(Predicate<Item> p) {
        // Null rows are skipped, so the table may have gaps. The first matching row wins, which
        // makes every helper built on this one deterministic for a given table.
        for (Item i : GameData.items)
            if (i != null && p.test(i)) return i;
        // A missing row fails the test at once, rather than letting a null id reach the save.
        throw new AssertionError("no such item in the tables");
    }

    /**
     * A level-0 piece of equipment of quality q, not an accessory (type 4 casts skills).
     */
    static SaveItem equipment(int q) {
        // The level-0 filter matters because costs are looked up by level: the strengthen test
        // charges costStrongList[0] and strongMoney[0] for this item.
        return new SaveItem(item(i -> i.type.getValue() < 4 && i.level.getValue() == 0).id.getValue(), q, 1, true);
    }

    /**
     * The bag's stack of this id, or null.
     */
    static SaveItem stack(int id) {
        // Returns the first stack with this id, as the same object the save holds, so it can be
        // handed to openItem.
        for (SaveItem item : GameData.playerSave.items)
            if (item.id.getValue() == id) return item;
        return null;
    }

    static int count(int id) {
        // Counts through the save's own getItemNumber rather than through stack, so the result
        // holds however the save splits an id into stacks.
        return GameData.playerSave.getItemNumber(id);
    }

    /**
     * Opens 包裹 and taps the cell of item, which opens its 物品信息.
     */
    ItemListUI openItem(SaveItem item) {
        tap("包裹");
        ItemListUI list = find(ItemListUI.class);
        tapItem(list, item);
        return list;
    }

    static void tapItem(ItemListUI list, SaveItem item) {
        for (ItemDraw d : list.itemDraws)
            if (d.item == item) {
                touch(list, d.rectF.centerX(), d.rectF.centerY());
                return;
            }
        throw new AssertionError(item.getName() + " is not in the list");
    }

    /**
     * Drags a count bar so that it reads n.
     */
    static void setBar(SelectBarView bar, int n) {
        // The touch x is left + width * (n - min) / (max - min). With min 1, max 5 and n 3, that
        // is left + width * 2 / 4, the bar's middle. width() is a float, so the division is not
        // cut to an integer. The assertion then checks that the bar rounded to n.
        touch(bar, bar.bar.left + bar.bar.width() * (n - bar.min) / (bar.max - bar.min), bar.getHeight() / 2f);
        assertEquals(n, bar.getNumber());
    }

    /**
     * Waits until the progress dialog (强化中, 铸灵中, 制作中) has done its work and closed.
     */
    void waitForProgress() {
        // The progress work runs after the tap, so this polls the static flag instead of checking
        // right away.
        waitUntil(() -> !ProgressDialog.isShow, "the progress dialog never closed");
    }

    @Test
    public void bagShowsItemsByTab() {
        SaveItem sword = equipment(0);
        GameData.playerSave.items.add(sword);
        GameData.playerSave.addItem(item(i -> i.type.getValue() == 5).id.getValue(), 2);
        tap("包裹");
        ItemListUI list = find(ItemListUI.class);
        // The first tab shows every stack in the save.
        assertEquals(GameData.playerSave.items.size(), list.itemDraws.size());
        RadioGroup tabs = find(RadioGroup.class);
        // Drawing first fills rectFS with the tab positions; the touches below depend on them.
        draw(tabs);
        touch(tabs, tabs.rectFS[1].centerX(), tabs.rectFS[1].centerY());
        // Tab 1 holds only equipment, so just the sword shows; the type-5 items belong to tab 2.
        assertEquals(1, list.itemDraws.size());
        assertSame(sword, list.itemDraws.get(0).item);
        touch(tabs, tabs.rectFS[2].centerX(), tabs.rectFS[2].centerY());
        for (ItemDraw d : list.itemDraws) assertEquals(5, d.item.getType());
    }

    @Test
    public void sortingGroupsByTypeBestFirst() {
        GameData.playerSave.addItem(item(i -> i.type.getValue() == 5).id.getValue(), 1);
        GameData.playerSave.items.add(equipment(0));
        GameData.playerSave.items.add(equipment(2));
        tap("包裹");
        tap("背包整理");
        ArrayList<SaveItem> items = GameData.playerSave.items;
        for (int i = 1; i < items.size(); i++) {
            SaveItem a = items.get(i - 1), b = items.get(i);
            // Each neighbouring pair must rise in type or, within one type, not rise in quality.
            // For example, two equipment stacks of qualities 2 and 0 must come out with the
            // quality-2 stack first.
            assertTrue(a.getType() < b.getType() || a.getType() == b.getType() && a.getQuality() >= b.getQuality());
        }
        ItemListUI list = find(ItemListUI.class);
        // The drawn list follows the same new order, cell for cell.
        for (int i = 0; i < items.size(); i++) assertSame(items.get(i), list.itemDraws.get(i).item);
    }

    @Test
    public void breakDownTakesUnlockedEquipmentOfCheckedQualities() {
        SaveItem green = equipment(0), locked = equipment(0), blue = equipment(1);
        locked.lock = true;
        GameData.playerSave.items.add(green);
        GameData.playerSave.items.add(locked);
        GameData.playerSave.items.add(blue);
        tap("包裹");
        tap("一键分解");
        GCTextView toggle = find(GCTextView.class);
        // Only the first quality toggle is turned on, so only unlocked quality-0 equipment breaks
        // down.
        assertEquals("绿色", toggle.text);
        toggle.performClick();
        assertTrue(toggle.check);
        tap("分解");
        assertFalse(GameData.playerSave.items.contains(green));
        assertTrue(GameData.playerSave.items.contains(locked));
        assertTrue(GameData.playerSave.items.contains(blue));
        // Breaking down one quality-0 piece gives exactly one of item 200. The locked piece and
        // the unchecked blue piece stay in the bag.
        assertEquals(1, count(200));
        assertNotNull(find("获得物品"));
    }

    @Test
    public void itemInfoLocksAndRenames() {
        SaveItem sword = equipment(0);
        GameData.playerSave.items.add(sword);
        openItem(sword);
        ItemUI info = find(ItemUI.class);
        float w = activity.width;
        // These touches land at fixed fractions of the screen width, so they depend on where
        // ItemUI draws its lock and rename controls.
        touch(info, w * 0.38f, w * 0.195f);
        assertTrue(sword.lock);
        touch(info, w * 0.52f, w * 0.195f);
        find(EditText.class).setText("青锋");
        tap("确定");
        assertEquals("青锋", sword.getName());
    }

    @Test
    public void sellingPaysThePriceOfTheCountChosen() {
        // A positive price keeps the money check from passing when nothing is paid.
        Item goods = item(i -> (i.type.getValue() == 5 || i.type.getValue() == 6) && i.syn == null && i.price.getValue() > 0);
        GameData.playerSave.addItem(goods.id.getValue(), 5);
        // Money starts at 0, so the final amount is exactly what the sale paid: with price 10,
        // selling 3 gives 30.
        GameData.playerSave.money.set(0);
        openItem(stack(goods.id.getValue()));
        setBar(find(SelectBarView.class), 3);
        tap("出售");
        assertNotNull(find("出售提示"));
        // The first 出售 opens the confirmation dialog, and the second confirms the sale.
        tap("出售");
        assertEquals(3 * goods.price.getValue(), GameData.playerSave.money.getValue());
        assertEquals(2, count(goods.id.getValue()));
        assertEquals("出售成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void synthesisUsesWholeBatchesOnly() {
        Item part = item(i -> i.type.getValue() > 4 && i.type.getValue() != 7 && i.syn != null);
        // syn[0] is read as the product id and syn[1] as the parts one product takes. The figures
        // hold when batch is above 1: with batch 3, 7 parts make 2 products and leave 7 % 3 = 1.
        // With batch 1, the same 3 parts would make 3 products.
        int batch = part.syn[1].getValue(), product = part.syn[0].getValue();
        int products = count(product);
        GameData.playerSave.addItem(part.id.getValue(), 2 * batch + 1);
        openItem(stack(part.id.getValue()));
        SelectBarView bar = find(SelectBarView.class);
        // The bar is dragged to its maximum, which is the full stack of 2 * batch + 1.
        setBar(bar, bar.max);
        tap("合成");
        // The confirmation shows only the parts of whole batches and the number of products.
        assertTrue(texts(find(SynItemView.class)).containsAll(List.of("*" + 2 * batch + "，合成", "*2")));
        tap("合成");
        assertEquals((2 * batch + 1) % batch, count(part.id.getValue()));
        assertEquals(products + 2, count(product));
        assertEquals("合成成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void strengthenChargesAndRaisesTheFactor() {
        SaveItem sword = equipment(0);
        GameData.playerSave.items.add(sword);
        // Three of the level-0 material, all of which one strengthening uses up.
        GameData.playerSave.addItem(Function.costStrongList[0], 3);
        GameData.playerSave.money.set(1000);
        openItem(sword);
        // The first 强化 opens the strengthen panel from the item info, and the second starts the
        // work.
        tap("强化");
        EquipmentStrongUI panel = find(EquipmentStrongUI.class);
        tap("强化");
        waitForProgress();
        assertEquals(1, sword.strong.getValue());
        // The panel shows the item as it is now.
        assertTrue(texts(panel).stream().anyMatch(t -> t.startsWith("强化等级：+1/10")));
        // ft rises by a random amount, so only this range is checked.
        assertTrue(sword.ft.getValue() >= 10400 && sword.ft.getValue() <= 11200);
        assertEquals(0, count(Function.costStrongList[0]));
        // The money drops by strongMoney[0], the cost for a level-0 item.
        assertEquals(1000 - Function.strongMoney[0], GameData.playerSave.money.getValue());
    }

    @Test
    public void strengthenAndCastingAreRefusedWithoutTheMaterialOrTheMoney() {
        SaveItem sword = equipment(0);
        GameData.playerSave.items.add(sword);
        GameData.playerSave.money.set(1000);
        openItem(sword);
        tap("强化");
        // With no material in the bag, the strengthening is refused.
        tap("强化");
        assertEquals("材料或金钱不足", ShadowToast.getTextOfLatestToast());
        // A refusal never opens the progress dialog, and it charges nothing.
        assertFalse(ProgressDialog.isShow);
        assertEquals(0, sword.strong.getValue());
        assertEquals(1000, GameData.playerSave.money.getValue());
        // Both dialogs are closed so that openItem can open 包裹 again from Home.
        closeDialogs();
        GameData.playerSave.addItem(Function.magicCostList[0][0], 5);
        // Here the material is present but the money is one short, so casting is refused for money
        // alone.
        GameData.playerSave.money.set(Function.magicMoneyCost[0] - 1);
        openItem(sword);
        tap("铸灵");
        tap("开始铸灵");
        assertEquals("材料或金钱不足", ShadowToast.getTextOfLatestToast());
        assertNull(sword.magicList[0]);
        assertEquals(5, count(Function.magicCostList[0][0]));
    }

    @Test
    public void strengthenStopsAtTenAndGrantsTheBonusRowAtItsLevel() {
        // maxed is already at the level-10 cap. bonus starts at quality 3 with att pointing at its
        // first row, and addLv is set to 0.
        SaveItem maxed = equipment(0), bonus = equipment(3);
        maxed.strong.set(10);
        bonus.addLv = 0;
        bonus.att = bonus.attribute[0];
        int rows = bonus.attribute.length;
        GameData.playerSave.items.add(maxed);
        GameData.playerSave.items.add(bonus);
        ItemListUI list = openItem(maxed);
        tap("强化");
        assertEquals("强化等级已上限", ShadowToast.getTextOfLatestToast());
        // The refusal comes before the strengthen panel would open.
        assertNull(find(EquipmentStrongUI.class));
        // Only the info dialog is dismissed; the item list stays open, so tapItem can reuse it.
        dialog().dismiss();
        GameData.playerSave.addItem(Function.costStrongList[bonus.getLevel()], 3);
        // The money is set to exactly the level's cost, and the strengthening still goes through.
        GameData.playerSave.money.set(Function.strongMoney[bonus.getLevel()]);
        tapItem(list, bonus);
        tap("强化");
        tap("强化");
        waitForProgress();
        assertEquals(1, bonus.strong.getValue());
        // The first strengthening raises the quality from 3 to 4 and appends att as a new last
        // row.
        assertEquals(4, bonus.getQuality());
        assertEquals(rows + 1, bonus.attribute.length);
        assertSame(bonus.att, bonus.attribute[rows]);
    }

    @Test
    public void castingFillsAnEmptySlot() {
        SaveItem sword = equipment(0);
        GameData.playerSave.items.add(sword);
        GameData.playerSave.addItem(Function.magicCostList[0][0], 5);
        GameData.playerSave.money.set(1000);
        openItem(sword);
        tap("铸灵");
        tap("开始铸灵");
        waitForProgress();
        // The first free slot, slot 0, is the one filled.
        assertNotNull(sword.magicList[0]);
        assertEquals(0, count(Function.magicCostList[0][0]));
        assertEquals(1000 - Function.magicMoneyCost[0], GameData.playerSave.money.getValue());
    }

    @Test
    public void castSlotsAreSelectedDeletedAndNeverOverfilled() {
        SaveItem sword = equipment(0);
        // All three slots start filled, so the checks below test selection and deletion before any
        // casting.
        for (int i = 0; i < 3; i++) sword.magicList[i] = sword.onCreateMagic(0);
        GameData.playerSave.items.add(sword);
        GameData.playerSave.addItem(Function.magicCostList[0][0], 5);
        GameData.playerSave.money.set(1000);
        openItem(sword);
        tap("铸灵");
        MagicEquipmentUI panel = find(MagicEquipmentUI.class);
        // Drawing fills rectFS and rectS before they are touched; it is done again before the next
        // touch.
        draw(panel);
        touch(panel, panel.rectFS[1].centerX(), panel.rectFS[1].centerY());
        // Touching rectFS[1] makes slot 1 the selected slot.
        assertEquals(1, sword.sm.getValue());
        draw(panel);
        touch(panel, panel.rectS[1].centerX(), panel.rectS[1].centerY());
        // Touching rectS[1], for the slot just selected, asks nothing. rectS[0] asks for
        // confirmation and deletes slot 0.
        assertNull(find("确定要删除该铸灵效果吗？"));
        touch(panel, panel.rectS[0].centerX(), panel.rectS[0].centerY());
        tap("确定");
        assertNull(sword.magicList[0]);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // With all three filled, casting is refused and charges nothing.
        sword.magicList[0] = sword.onCreateMagic(0);
        tap("开始铸灵");
        assertEquals("铸灵槽位已满", ShadowToast.getTextOfLatestToast());
        assertEquals(5, count(Function.magicCostList[0][0]));
        assertEquals(1000, GameData.playerSave.money.getValue());
    }

    @Test
    public void decomposingGivesMaterialByLevelAndQuality() {
        SaveItem sword = equipment(2);
        GameData.playerSave.items.add(sword);
        openItem(sword);
        tap("分解");
        tap("确定");
        assertFalse(GameData.playerSave.items.contains(sword));
        // Quality 2 at level 0 gives 3 of item 200, where quality 0 gave 1 in the break-down test.
        assertEquals(3, count(200));
        assertNotNull(find("获得物品"));
    }
}
