/*
 * Tests the title screen and the game's start. launch shows only the title, start goes through to
 * Home, and startOnline, serve and post involve the test server. The clock tests zero
 * activity.setThread.time and then wait for the effects. They use GameServer.offset to move the
 * server's clock ahead by that many seconds.
 */
package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The title screen, a new game, and loading the save.
 */
public class StartTest extends GameTest {
    @Test
    public void titleScreenShowsItsTextsAndTheStartButton() {
        launch();
        assertTrue(find("只会抓宠的我突然无敌了") instanceof ChangeTextView);
        assertNotNull(find("[文字版]"));
        assertNotNull(find("抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防上当受骗。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。"));
        assertNotNull(find("开始游戏"));
    }

    @Test
    public void startWithNoSaveGivesANewGameAndHome() {
        start();
        SavePet starter = GameData.playerSave.pets[0];
        assertEquals(0, starter.id.getValue());
        assertEquals(4, starter.level.getValue());
        assertEquals(starter.uid, GameData.playerSave.getFightPets()[0]);
        assertEquals(5, GameData.playerSave.getItemNumber(300));
        assertNotNull(find(Home.class));
        assertNotNull(find(RoleLayout.class));
        // Each text is also the assertion message, so a failure names the missing button.
        for (String button : new String[]{"灵宠", "包裹", "传承", "商店", "制作", "试炼", "灵田", "探索", "图鉴", "寄售", "转盘", "邮件"}) {
            assertNotNull(button, find(button));
        }
    }

    @Test
    public void startWithASaveLoadsIt() {
        start();
        GameData.playerSave.money.set(12345);
        GameData.playerSave.addItem(232, 7);
        // The state is written to the save. playerSave is cleared before the second start, so the
        // values checked below can only come from that file.
        activity.save();
        GameData.playerSave = null;
        start();
        assertEquals(12345, GameData.playerSave.money.getValue());
        assertEquals(7, GameData.playerSave.getItemNumber(232));
        // The untouched starter survives the round trip as well as the changed fields.
        assertEquals(4, GameData.playerSave.pets[0].level.getValue());
    }

    @Test
    public void aSaveThatCannotBeReadStopsTheStart() throws Exception {
        launch();
        // The save is expected at getPath()/savedata. Bytes that are not a save there make the
        // start tap throw instead of opening Home.
        File save = new File(activity.getPath() + "/savedata");
        // mkdirs lets the write succeed whether or not the folder exists yet.
        save.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(save)) {
            out.write("not a save".getBytes());
        }
        assertThrows(RuntimeException.class, () -> tap("开始游戏"));
    }

    @Test
    public void registrationStoresTheUserTheServerGives() throws Exception {
        startOnline();
        String user = GameData.playerSave.user;
        // The server's next id is the one after this player's.
        assertEquals(Integer.parseInt(user) + 1, Integer.parseInt(post("zhuce.php")));
        assertEquals(5, GameData.playerSave.buyNum.getValue());
    }

    @Test
    public void loginTakesTheDaysCountsFromTheServer() throws Exception {
        serve();
        String user = post("zhuce.php");
        // Posts one sale by this user, which the server accepts with 1. The login checked at the
        // end is then expected to report saleNum 2, one fewer than the 3 that a new day sets in
        // the clock test.
        assertEquals("1", post("sale.php", "user", user, "id", "99", "type", "0", "price", "300000", "save", user,
                "attribute", "[[6,300],[13,280],[2,250],[9,300],[27,260]]", "yan", String.valueOf(System.currentTimeMillis() / 288000 * 128)));
        launch();
        // A hand-built save with buyNum and saleNum at zero, so the 5 and 2 checked after the
        // start can only come from the server's login answer.
        GameData.playerSave = new PlayerSave();
        GameData.playerSave.addPet(0, 4);
        GameData.playerSave.user = user;
        // The current UTC day number, counted in days since 1970.
        GameData.playerSave.day = (int) (System.currentTimeMillis() / 86400000L);
        GameData.playerSave.saleNum = new EncodeInt(0);
        GameData.playerSave.buyNum = new EncodeInt(0);
        // A save left by an earlier game, in the folder the game writes it to first.
        new File(activity.getFilesDir(), "backUp").mkdirs();
        activity.save();
        tap("开始游戏");
        waitUntil(() -> GameData.playerSave.buyNum.getValue() == 5, "no login");
        assertEquals(user, GameData.playerSave.user);
        assertEquals(2, GameData.playerSave.saleNum.getValue());
    }

    @Test
    public void theClockRestocksAndResetsTheDayAndRegainsEnergy() throws Exception {
        startOnline();
        PlayerSave save = GameData.playerSave;
        int day = save.day;
        save.shopItems.clear();
        // Each counter that a new day resets is first set away from its reset value, so each
        // assertion after the day change shows a reset took place.
        save.currentLevel.set(5);
        save.luckCe.set(3);
        save.saleNum.set(0);
        save.buyNum.set(0);
        save.onLineSdk[3] = true;
        save.energy.set(0);
        long energyTime = save.energyTime;
        // Half an hour later on the server's clock, once it is read again: a point for every 30
        // seconds since energyTime, at least 60.
        GameServer.offset = 1800;
        activity.setThread.time = 0;
        waitUntil(() -> save.energyTime >= energyTime + 1800, "no clock sync");
        // From zero energy, half an hour at one point per 30 seconds gives 1800 / 30 = 60. A sync
        // that moved energyTime by 1815 would still give 60, by integer division.
        assertEquals((save.energyTime - energyTime) / 30, save.energy.getValue());
        assertTrue(save.energy.getValue() >= 60);
        // Half an hour does not change the day.
        assertEquals(day, save.day);
        GameServer.offset = 86400;
        activity.setThread.time = 0;
        waitUntil(() -> save.day == day + 1, "no new day");
        int stock = 0;
        // The cleared stock is refilled with one entry for every shop whose level is at most
        // shopLevel.
        for (Shop shop : GameData.shops) {
            if (shop.level.getValue() <= save.shopLevel) stock++;
        }
        assertEquals(stock, save.shopItems.size());
        assertEquals(0, save.currentLevel.getValue());
        assertEquals(0, save.luckCe.getValue());
        assertEquals(3, save.saleNum.getValue());
        assertEquals(5, save.buyNum.getValue());
        assertFalse(save.onLineSdk[3]);
    }

    @Test
    public void theClockAsksAgainAfterAFailedRequest() throws Exception {
        startOnline();
        int day = GameData.playerSave.day;
        // The server is down when the clock next asks, so that request fails. Reaching the next
        // day after serve() shows the clock asks again afterwards.
        server.stop(0);
        activity.setThread.time = 0;
        Thread.sleep(1500);
        serve();
        GameServer.offset = 86400;
        waitUntil(() -> GameData.playerSave.day == day + 1, "the clock stopped after a failed request");
    }

    @Test
    public void onlineGiftsArriveOnceEach() throws Exception {
        startOnline();
        PlayerSave save = GameData.playerSave;
        // The first tick brought the new player's gifts.
        assertEquals(1, save.getItemNumber(318));
        assertEquals(1, save.getItemNumber(329));
        assertEquals(50, save.getItemNumber(317));
        assertEquals(20, save.getItemNumber(324));
        // One tick short of the point where item 319 is expected to arrive.
        save.onLineTime = 299;
        waitFor("获得物品");
        assertEquals(1, save.getItemNumber(319));
        closeDialogs();
        int time = save.onLineTime;
        // Two more ticks pass. The unchanged counts show no gift arrives twice, and 320 is not due
        // yet.
        waitUntil(() -> save.onLineTime > time + 1, "no ticks");
        assertEquals(1, save.getItemNumber(319));
        assertEquals(1, save.getItemNumber(318));
        assertEquals(0, save.getItemNumber(320));
    }
}
