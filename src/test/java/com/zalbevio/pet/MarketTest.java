/*
 * Tests 寄售 and 邮件 against a GameServer in this JVM. Each test starts online and creates other
 * players with zhuce.php, who then list or buy through post. It drives SaleView, BuyItemItem,
 * SendView and EmailListView by touches at width-scaled points and polls their isFinish flags,
 * which background requests set. Server replies are asserted as raw strings. GameServer.offset
 * moves the server clock forward so that listings expire.
 */
package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;

/**
 * 寄售 and 邮件 against GameServer: the market overview, buying, listing and taking
 * the mail. Other players act on the server directly.
 */
public class MarketTest extends GameTest {
    static final String ATT = "[[6,300],[13,280],[2,250],[9,300],[27,260]]";

    static String yan() {
        // Recomputed from the current time for every request, so it is sent the same way for sales
        // and buys.
        return String.valueOf(System.currentTimeMillis() / 288000 * 128);
    }

    String sale(String user, int id) throws IOException {
        // Lists one item at 300000 with type 0; the raw reply is "1" when accepted.
        return post("sale.php", "user", user, "id", "" + id, "type", "0", "price", "300000", "save", user, "attribute", ATT, "yan", yan());
    }

    /** A new player who lists one item of this id; answers the player's id. */
    String seller(int id) throws IOException {
        // zhuce.php answers the new player's id.
        String user = post("zhuce.php");
        assertEquals("1", sale(user, id));
        return user;
    }

    /** The first item that the market offers (SaleView's first cell). */
    static int equipment() {
        for (Item x : GameData.items) {
            // The first item in GameData.items order whose type is below 5 and whose level is 3.
            if (x.type.getValue() < 5 && x.level.getValue() == 3) return x.id.getValue();
        }
        throw new AssertionError("no level-3 equipment");
    }

    float w(double fraction) {
        // E.g. w(0.2) is 216 px when the screen is 1080 px wide.
        return (float) (activity.width * fraction);
    }

    /** Opens 寄售行 and waits for the server's counts. */
    SaleView market() {
        tap("寄售");
        SaleView sale = find(SaleView.class);
        waitUntil(() -> sale.isFinish, "no listing counts");
        return sale;
    }

    /** Lists the item through 物品寄售 and its 物品信息 dialog; answers the reply shown. */
    SendView list(SaveItem item, String reply) {
        closeDialogs();
        // The item goes into the bag directly; the touch at (0.08w, 0.08w) then picks the list's
        // first cell.
        GameData.playerSave.items.add(item);
        market();
        tap("物品寄售");
        touch(find(SendListView.class), w(0.08), w(0.08));
        tap("寄售");
        // The reply text, success or refusal, shows that the background request has finished.
        waitFor(reply);
        return find(SendView.class);
    }

    @Test
    public void marketShowsTheCountsOfTheServerAndRefreshes() throws IOException {
        startOnline();
        int id = equipment();
        seller(id);
        seller(id);
        SaleView sale = market();
        // Two listings of the same equipment count 2 in the first cell, and every other cell stays
        // 0.
        assertEquals(2, sale.saleDraws.get(0).number);
        for (int i = 1; i < sale.saleDraws.size(); i++) assertEquals(0, sale.saleDraws.get(i).number);
        seller(id);
        tap("刷新页面");
        // Polled, because the reload after 刷新页面 runs in the background.
        waitUntil(() -> sale.saleDraws.get(0).number == 3, "refresh kept the old count");
    }

    @Test
    public void buyingPaysTheSellerUntilTheDayLimit() throws IOException {
        startOnline();
        int id = equipment();
        String[] sellers = new String[6];
        // The six listings get uids 1 to 6; buying 1 to 4 directly makes the UI purchase the fifth
        // of the day, of listing 5 by sellers[4].
        for (int i = 0; i < 6; i++) sellers[i] = seller(id);
        // The player's first four buys of the day, uids 1-4.
        for (int uid = 1; uid <= 4; uid++) {
            // A successful buy answers ￥ followed by the money the buyer has left.
            assertTrue(post("buyItem.php", "id", "" + uid, "user", GameData.playerSave.user, "num", "1", "money", "900000", "yan", yan()).startsWith("￥"));
        }
        GameData.playerSave.money.set(1000000);
        int items = GameData.playerSave.items.size();
        touch(market(), w(0.2), w(0.1));
        BuyItemItem buy = find(BuyItemItem.class);
        waitUntil(() -> buy.isFinish, "no listings");
        touch(buy, w(0.2), w(0.1));
        tap("购买");
        waitFor("获得物品");
        // 1000000 - 300000 = 700000, and the seller's mail carries the full 300000.
        assertEquals(700000, GameData.playerSave.money.getValue());
        assertEquals(items + 1, GameData.playerSave.items.size());
        assertEquals("[{\"id\":5,\"money\":300000}]", post("selectEmail.php", "user", sellers[4]));
        // The market reloads with the last listing; the sixth buy of the day is refused.
        waitUntil(() -> buy.saleDraws.size() == 1, "the market did not reload");
        touch(buy, w(0.2), w(0.1));
        tap("购买");
        waitFor("当日交易次数上限");
        // The refused sixth buy leaves money and bag as they were.
        assertEquals(700000, GameData.playerSave.money.getValue());
        assertEquals(items + 1, GameData.playerSave.items.size());
    }

    @Test
    public void listingTakesTheItemUntilTheDayLimitReturnsIt() throws IOException {
        startOnline();
        int id = equipment();
        SaveItem item = new SaveItem(id, 3, 1);
        SendView top = list(item, "物品寄售成功！");
        // The listed item leaves the bag, and the day's remaining listings drop from 3 to 2.
        assertFalse(GameData.playerSave.items.contains(item));
        assertEquals(2, GameData.playerSave.saleNum.getValue());
        assertEquals("本日剩余寄售次数：2", top.saleText);
        // selectSaleNum.php answers the listing count for each id in data.
        assertEquals("[1]", post("selectSaleNum.php", "data", "[" + id + "]"));
        // Two more listings use up the player's three of the day.
        assertEquals("1", sale(GameData.playerSave.user, id));
        assertEquals("1", sale(GameData.playerSave.user, id));
        SaveItem second = new SaveItem(id, 3, 1);
        list(second, "本日寄售次数已用完");
        // The refused fourth listing leaves the item in the bag.
        assertTrue(GameData.playerSave.items.contains(second));
        // A failed request gives the item back too.
        GameData.playerSave.user = "nobody";
        int held = GameData.playerSave.items.size();
        list(new SaveItem(id, 3, 1), "数据请求失败！");
        assertEquals(held + 1, GameData.playerSave.items.size());
        // Only the three accepted listings are counted.
        assertEquals("[3]", post("selectSaleNum.php", "data", "[" + id + "]"));
    }

    @Test
    public void mailPaysASoldListingAndReturnsAnUnsoldOne() throws IOException {
        startOnline();
        int id = equipment();
        list(new SaveItem(id, 3, 1), "物品寄售成功！");
        list(new SaveItem(id, 3, 1), "物品寄售成功！");
        String buyer = post("zhuce.php");
        String paid = post("buyItem.php", "id", "1", "user", buyer, "num", "1", "money", "9000000", "yan", yan());
        // The reply is ￥ and the buyer's remaining money, so the price paid is 9000000 minus that.
        int price = 9000000 - Integer.parseInt(paid.substring(1));
        // Three days on, the unsold listing comes back.
        GameServer.offset = 3 * 86400;
        GameData.playerSave.money.set(100);
        int items = GameData.playerSave.items.size();
        closeDialogs();
        tap("邮件");
        EmailListView mail = find(EmailListView.class);
        waitUntil(() -> mail.isFinish, "no mail");
        assertEquals(2, mail.mailDraws.size());
        // (0.69w, 0.095w) is the first mail's button; the first mail pays the sale, and once it is
        // gone the unsold item's mail moves up.
        touch(mail, w(0.69), w(0.095));
        // The price is paid on top of the 100 set before.
        waitUntil(() -> GameData.playerSave.money.getValue() == 100 + price, "the money was not paid");
        waitUntil(() -> mail.isFinish && mail.mailDraws.size() == 1, "the mail stayed");
        touch(mail, w(0.69), w(0.095));
        waitFor("获得物品");
        assertEquals(items + 1, GameData.playerSave.items.size());
        // The returned item is appended at the end of the bag.
        assertEquals(id, GameData.playerSave.items.get(items).id.getValue());
        waitUntil(() -> mail.isFinish && mail.mailDraws.isEmpty(), "the mail stayed");
    }
}
