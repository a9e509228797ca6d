/*
 * Tests the 转盘. setUp gives 10 灵晶 and opens the wheel. press touches the centre of one of the
 * wheel's drawn buttons. waitForPrize follows wheel.index until turnOn falls, then returns the
 * items of the prize list. stopWheel clears isShow after every test, so no wheel thread outlives
 * it.
 */
package com.zalbevio.pet;

import static com.zalbevio.pet.BagTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;

/**
 * 转盘: draws cost 灵晶, a full luck gives cell 0's 水晶 and resets luck, and each other stop adds
 * one luck.
 */
public class WheelTest extends GameTest {
    TurnTableUI wheel;

    @Before
    public void setUp() {
        start();
        GameData.playerSave.yuanbao.set(10);
        tap("转盘");
        wheel = find(TurnTableUI.class);
    }

    /**
     * Ends the wheel's threads, as 关闭 does, even when a test fails while it turns.
     */
    @After
    public void stopWheel() {
        wheel.isShow = false;
    }

    void press(int button) {
        touch(wheel, wheel.button[button].rect.centerX(), wheel.button[button].rect.centerY());
    }

    /**
     * Waits step by step until the wheel stops, then for what it gave.
     */
    ArrayList<SaveItem> waitForPrize() {
        while (wheel.turnOn) {
            int at = wheel.index;
            // Each wait only needs the index to move once, so a slow but moving wheel never
            // reaches waitUntil's limit. Only a wheel that stops moving while still on fails.
            waitUntil(() -> wheel.index != at || !wheel.turnOn, "the wheel stuck");
        }
        waitFor("获得物品");
        return find(ItemListUI.class).items;
    }

    @Test
    public void fullLuckDrawGivesTheCrystal() {
        // One short of full, so this draw is the full-luck one.
        GameData.playerSave.Luck.set(99);
        press(0);
        // Button 0 costs one: 10 becomes 9. The second press, while the wheel turns, is refused,
        // so the count is still 9 at the end.
        assertEquals(9, GameData.playerSave.yuanbao.getValue());
        press(0);
        assertNotNull(find("转盘转动中！"));
        tap("确定");
        // Closing while the wheel turns is refused as well.
        tap("关闭");
        assertNotNull(find("转盘转动中！"));
        tap("确定");
        waitForPrize();
        assertEquals(1, count(324));
        assertEquals(0, GameData.playerSave.Luck.getValue());
        assertEquals(9, GameData.playerSave.yuanbao.getValue());
    }

    @Test
    public void drawsAreRefusedWithoutTheCrystals() {
        GameData.playerSave.yuanbao.set(4);
        // Four 灵晶 are not enough for button 1's five, so nothing is taken and the wheel stays
        // still.
        press(1);
        assertNotNull(find("灵晶不足！"));
        assertFalse(wheel.turnOn);
        assertEquals(4, GameData.playerSave.yuanbao.getValue());
    }

    @Test
    public void fiveDrawsGiveFivePrizesAndLuckCountsStopsSinceTheCrystal() {
        press(1);
        // Button 1 costs five, 10 becomes 5, and it gives five prizes.
        assertEquals(5, GameData.playerSave.yuanbao.getValue());
        ArrayList<SaveItem> prizes = waitForPrize();
        assertEquals(5, prizes.size());
        int luck = 0;
        // Luck starts from the new game's value and is counted past the last 324 prize. For
        // example, the ids [a, 324, b, c, d] leave a luck of 3.
        for (SaveItem prize : prizes) luck = prize.id.getValue() == 324 ? 0 : luck + 1;
        assertEquals(luck, GameData.playerSave.Luck.getValue());
    }
}
