package com.zalbevio.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The title screen, a new game, and loading the save (J01-J03, J43).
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
        for (String button : new String[]{"灵宠", "包裹", "传承", "商店", "制作", "试炼", "灵田", "探索", "图鉴", "寄售", "转盘", "邮件"}) {
            assertNotNull(button, find(button));
        }
    }

    @Test
    public void startWithASaveLoadsIt() {
        start();
        GameData.playerSave.money.set(12345);
        GameData.playerSave.addItem(232, 7);
        activity.save();
        GameData.playerSave = null;
        start();
        assertEquals(12345, GameData.playerSave.money.getValue());
        assertEquals(7, GameData.playerSave.getItemNumber(232));
        assertEquals(4, GameData.playerSave.pets[0].level.getValue());
    }

    @Test
    public void aSaveThatCannotBeReadStopsTheStart() throws Exception {
        launch();
        File save = new File(activity.getPath() + "/savedata");
        save.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(save)) {
            out.write("not a save".getBytes());
        }
        assertThrows(RuntimeException.class, () -> tap("开始游戏"));
    }
}
