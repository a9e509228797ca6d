/*
 * Tests buying from the shop. setUp stocks ten of one priced item as the first shop entry, gives
 * 100000 money, opens 商店 and selects that entry, so each test starts with a purchase screen for
 * it. The tests then tap 购买 and check money, the remaining stock, the bag count and shopExp
 * together.
 */
package com.zalbevio.pet;

import static com.zalbevio.pet.BagTest.count;
import static com.zalbevio.pet.BagTest.item;
import static com.zalbevio.pet.BagTest.setBar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * 商店: buying stock, and the shop's level-up with its restock.
 */
public class ShopTest extends GameTest {
    Item goods;

    @Before
    public void setUp() {
        start();
        // A positive price makes every charge checked below differ from zero.
        goods = item(i -> i.type.getValue() > 4 && i.price.getValue() > 0);
        // Ten in stock: the purchase test expects 6 left after buying 4, and the refusal test
        // expects all 10 untouched.
        GameData.playerSave.shopItems.add(new SaveItem(goods.id.getValue(), 10));
        GameData.playerSave.money.set(100000);
        tap("商店");
        BagTest.tapItem(find(ItemListUI.class), GameData.playerSave.shopItems.get(0));
    }

    @Test
    public void buyingChargesThePriceOfTheCountChosen() {
        int price = goods.price.getValue(), held = count(goods.id.getValue());
        // With price 50, for example, a count of 4 shows 200, takes 200 from the money and adds
        // the same 200 to shopExp.
        setBar(find(SelectBarView.class), 4);
        assertEquals(4 * price, find(PriceView.class).money);
        tap("购买");
        assertEquals(100000 - 4 * price, GameData.playerSave.money.getValue());
        assertEquals(6, GameData.playerSave.shopItems.get(0).number.getValue());
        assertEquals(held + 4, count(goods.id.getValue()));
        assertEquals(4 * price, GameData.playerSave.shopExp);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyingIsRefusedWithoutTheMoney() {
        int held = count(goods.id.getValue());
        // One short of a single unit's price, so not even one can be paid for.
        GameData.playerSave.money.set(goods.price.getValue() - 1);
        tap("购买");
        assertNotNull(find("金钱不足"));
        assertEquals(goods.price.getValue() - 1, GameData.playerSave.money.getValue());
        assertEquals(10, GameData.playerSave.shopItems.get(0).number.getValue());
        assertEquals(held, count(goods.id.getValue()));
    }

    @Test
    public void levelUpRestocksEverythingOfTheNewLevel() {
        // Enough experience that this purchase lifts the shop to level 1. The level-up replaces
        // the whole stock, including the entry added in setUp: shopItems afterwards holds exactly
        // the shops of level 1 or less, in GameData.shops order, each at its full number.
        GameData.playerSave.shopExp = 10000;
        tap("购买");
        assertEquals(1, GameData.playerSave.shopLevel);
        int n = 0;
        for (Shop shop : GameData.shops) {
            if (shop.level.getValue() > 1) continue;
            SaveItem stock = GameData.playerSave.shopItems.get(n++);
            assertEquals(shop.id.getValue(), stock.id.getValue());
            assertEquals(shop.number.getValue(), stock.number.getValue());
        }
        assertEquals(n, GameData.playerSave.shopItems.size());
    }
}
