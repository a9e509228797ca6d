/*
 * Holds the game's shared static state: data tables decoded from encrypted JSON assets, the
 * current player save, a font and fixed lookup arrays. Each load method reads json/<name>.json
 * from the assets through loadJson, which decrypts the text with desUtils and parses it with Gson
 * into the matching array. desUtils must therefore be set before any load, getPlayerSave or
 * SaveData call. Save files are encrypted and decrypted with the same desUtils, and SaveData
 * writes whatever playerSave currently holds. getTAGDrawable and getAttributeText are display
 * helpers used by the dialogs.
 */
package com.zalbevio.pet;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GameData {
    static Gson gson = new Gson();
    /**
     * Must be assigned before any loading or saving, since every asset read and save read or write
     * passes through it.
     */
    static DesUtils desUtils;
    static team[] teams;
    static Shop[] shops;
    static Battle[] battles;
    /**
     * Current save; SaveData does nothing while it is null.
     */
    static PlayerSave playerSave;
    static Enemy[] enemies;
    static Suit[] suits;
    static Explore[] explores;
    static Map[] maps;
    static Pet[] pets;
    static Skill[] skills;
    static Item[] items;
    static Typeface font;
    static Talent[] talents;
    static Boss[] bosses;
    /**
     * Reads the whole file into one buffer sized by available(), decrypts the bytes and parses the
     * text as a PlayerSave. Any I/O, decryption or JSON failure is rethrown wrapped in a
     * RuntimeException.
     */
    public static PlayerSave getPlayerSave(String fileName) {
        try {
            FileInputStream fis = new FileInputStream(fileName);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            return gson.fromJson(new String(desUtils.decrypt(buffer)), PlayerSave.class);
        } catch (JsonSyntaxException | IOException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Writes the encrypted save to a backup path first, made by replacing "save/" with "backUp/"
     * in the name, so save/slot.dat is written as backUp/slot.dat. Only after the bytes are synced
     * and the backup exceeds 5000 bytes is it renamed over the real file, so a short write leaves
     * the previous save in place.
     */
    public static void SaveData(String fileName) {
        if (playerSave == null) {
            return;
        }
        try (FileOutputStream fos = new FileOutputStream(fileName.replace("save/", "backUp/"))) {
            String json = gson.toJson(playerSave, PlayerSave.class);
            // JSON of ten characters or fewer is not written at all.
            if (json == null || json.equals("") || json.length() <= 10)
                return;
            fos.write(desUtils.encrypt(json.getBytes()));
            fos.flush();
            // Forces the bytes to storage before the size check and rename, so the file that
            // replaces the save is already on disk.
            fos.getFD().sync();
            fos.close();
            File file = new File(fileName.replace("save/", "backUp/"));
            // The threshold keeps a truncated or near-empty backup from replacing the real save.
            if (file.length() > 5000) {
                file.renameTo(new File(fileName));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Each loader replaces its static array with the parsed contents of the same-named asset,
     * casting loadJson's Object result back to the array type it requested.
     */
    static void loadBattles(MainActivity context) throws Exception {
        battles = (Battle[]) loadJson(context, "battle", Battle[].class);
    }
    static void loadTeams(MainActivity context) throws Exception {
        teams = (team[]) loadJson(context, "team", team[].class);
    }
    static void loadShops(MainActivity context) throws Exception {
        shops = (Shop[]) loadJson(context, "shop", Shop[].class);
    }
    static void loadEnemies(MainActivity context) throws Exception {
        enemies = (Enemy[]) loadJson(context, "enemy", Enemy[].class);
    }
    static void loadExplores(MainActivity context) throws Exception {
        explores = (Explore[]) loadJson(context, "explore", Explore[].class);
    }
    static void loadSuits(MainActivity context) throws Exception {
        suits = (Suit[]) loadJson(context, "suit", Suit[].class);
    }
    static void loadMaps(MainActivity context) throws Exception {
        maps = (Map[]) loadJson(context, "map", Map[].class);
    }
    static void loadPets(MainActivity context) throws Exception {
        pets = (Pet[]) loadJson(context, "pet", Pet[].class);
    }
    static void loadSkills(MainActivity context) throws Exception {
        skills = (Skill[]) loadJson(context, "skill", Skill[].class);
    }
    static void loadItems(MainActivity context) throws Exception {
        items = (Item[]) loadJson(context, "item", Item[].class);
    }
    static void loadTalent(MainActivity context) throws Exception {
        talents = (Talent[]) loadJson(context, "talent", Talent[].class);
    }
    static void loadBoss(MainActivity context) throws Exception {
        bosses = (Boss[]) loadJson(context, "boss", Boss[].class);
    }
    static int[] eqPoint = {120, 225, 375, 600};
    /**
     * Lists 33 type codes: 0 to 18, then 26 to 39 with 32 placed after 37, skipping 19 to 25.
     * attributeValues and attributePoint each hold 40 entries, and their entries 19 to 25 are
     * zero.
     */
    static int[] attributeTypes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
            26, 27, 28, 29, 30, 31, 33, 34, 35, 36, 37, 32, 38, 39};
    static int[] attributeValues = {6, 6, 6, 6, 6, 240, 16, 16, 12, 16, 16, 16, 12, 16, 16, 16, 16,
            16, 16, 0, 0, 0, 0, 0, 0, 0, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 10};
    static int[] attributePoint = {72, 72, 72, 72, 72, 72, 48, 48, 72, 48, 48, 48, 72, 48, 48, 48,
            48, 48, 48, 0, 0, 0, 0, 0, 0, 0, 72, 24, 24, 24, 24, 24, 60, 24, 24, 24, 24, 24, 60,
            72};
    static int[] petMaxExp = {50, 80, 120, 160, 200, 250, 300, 400, 500, 600, 800, 1000, 1200, 1500,
            1800, 2100, 2400, 2700, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 6500, 7000, 8000, 9000,
            10000, 11000, 12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000, 22000, 24000,
            26000, 28000, 30000, 32000, 34000, 36000, 38000, 40000, 42000, 44000, 46000, 48000, 50000,
            52000, 54000, 56000, 58000, 60000, 63000, 66000, 69000, 72000, 75000, 78000, 82000, 86000,
            90000, 94000, 98000, 103000, 108000, 113000, 118000, 124000, 130000, 146000, 152000, 160000,
            168000, 176000, 184000, 192000, 200000, 210000, 220000, 230000, 240000, 250000, 260000, 270000,
            280000, 290000, 300000, 310000, 320000, 330000, 340000};

    static String[] abilityText = {"愚钝", "平庸", "优秀", "杰出", "绝世"};
    static int[] abilityColor = {0xffc6c6c6, 0xff00ff00, 0xff0000ff, 0xffff00ff, 0xffff6400, 0xffff0000};
    static int[] mapColor = {0xff000000, 0xff00ff00, 0xff0000ff, 0xffff0000, 0xffff00ff, 0xffff6400};
    static int[] roleMaxExp = {2, 5, 8, 12, 15, 20, 30, 50, 80, 120, 180, 300, 500, 800, 1200, 1800, 3000, 4000, 6000, 8000, 10000, 12000, 15000, 18000, 24000, 30000, 40000, 50000, 60000};

    /**
     * Builds a rounded tag from a black rounded rectangle with a second one in the given color
     * inset on every side, leaving a black frame of the inset width. Both sizes are fractions of
     * self.width truncated to pixels; with width 1080, angle 0.02 and border 0.006 the radius is
     * 21 and the frame 6 pixels.
     */
    public static Drawable getTAGDrawable(MainActivity self, double angle, double border, int color) {
        Drawable[] drawables = new Drawable[2];
        int b = (int) (self.width * border);
        int r = (int) (self.width * angle);
        drawables[0] = new GradientDrawable();
        ((GradientDrawable) drawables[0]).setCornerRadius(r);
        ((GradientDrawable) drawables[0]).setColor(0xff000000);
        drawables[1] = new GradientDrawable();
        ((GradientDrawable) drawables[1]).setCornerRadius(r);
        ((GradientDrawable) drawables[1]).setColor(color);
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // Layer 1 is the colored one; insetting it rather than the black layer is what exposes the
        // frame.
        layerDrawable.setLayerInset(1, b, b, b, b);
        return layerDrawable;
    }

    /**
     * Returns the label for an attribute code with a plus sign and the value. Codes 19 to 25 hold
     * hundredths of a percent, so 100 renders as 1.0%. Other handled codes show the raw number.
     * Codes 40, 41 and anything above 42 return null, so callers must check the result before
     * showing it.
     */
    public static String getAttributeText(int type, int attribute) {
        return switch (type) {
            case 0 -> "体质+" + attribute;
            case 1 -> "力量+" + attribute;
            case 2 -> "精神+" + attribute;
            case 3 -> "身法+" + attribute;
            case 4 -> "肉身+" + attribute;
            case 5 -> "气血+" + attribute;
            case 6 -> "物攻+" + attribute;
            case 7 -> "法攻+" + attribute;
            case 8 -> "全攻击+" + attribute;
            case 9 -> "速度+" + attribute;
            case 10 -> "物防+" + attribute;
            case 11 -> "法防+" + attribute;
            case 12 -> "全防御+" + attribute;
            case 13 -> "会心+" + attribute;
            case 14 -> "抗会心+" + attribute;
            case 15 -> "命中+" + attribute;
            case 16 -> "闪避+" + attribute;
            case 17 -> "物穿+" + attribute;
            case 18 -> "法穿+" + attribute;
            case 19 -> "会心伤害+" + ((float) attribute) * 0.01f + "%";
            case 20 -> "会心免伤+" + ((float) attribute) * 0.01f + "%";
            case 21 -> "最终伤害+" + ((float) attribute) * 0.01f + "%";
            case 22 -> "伤害抵消+" + ((float) attribute) * 0.01f + "%";
            case 23 -> "基础生命+" + ((float) attribute) * 0.01f + "%";
            case 24 -> "基础攻击+" + ((float) attribute) * 0.01f + "%";
            case 25 -> "基础防御+" + ((float) attribute) * 0.01f + "%";
            case 26 -> "全穿透+" + attribute;
            case 27 -> "金攻击+" + attribute;
            case 28 -> "木攻击+" + attribute;
            case 29 -> "水攻击+" + attribute;
            case 30 -> "火攻击+" + attribute;
            case 31 -> "土攻击+" + attribute;
            case 33 -> "金抗性+" + attribute;
            case 34 -> "木抗性+" + attribute;
            case 35 -> "水抗性+" + attribute;
            case 36 -> "火抗性+" + attribute;
            case 37 -> "土抗性+" + attribute;
            case 32 -> "全系攻击+" + attribute;
            case 38 -> "全系抗性+" + attribute;
            case 39 -> "韧性+" + attribute;
            case 42 -> "五维属性+" + attribute;
            default -> null;
        };
    }
    /**
     * Joins the asset's lines without separators before decrypting, so the decrypted result cannot
     * depend on line breaks in the file. The result is returned as Object for the caller to cast.
     */
    static <T> Object loadJson(MainActivity context, String fileName, Class<T> c) throws Exception {
        InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open("json/" + fileName + ".json"));
        BufferedReader bufferedReader = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();
        return gson.fromJson(desUtils.decrypt(sb.toString()), c);
    }
}
