/*
 * Runs the game's start screen and the background clock that drives its daily and per-second
 * rules. onCreate loads the static tables and draws a title screen laid out as fractions of the
 * screen size. Tapping start loads or creates the save in GameData.playerSave, then registers or
 * logs in with the game server; only after that reply does timeSet start Mthread. Each second that
 * thread posts work to the UI thread: getSDK hands out online rewards, a day change resets the
 * daily counters, and elapsed time turns into energy. The layout helpers, save and path methods
 * share the width, height and save-folder conventions set here.
 */
package com.zalbevio.pet;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

import top.niunaijun.pushnews.Newsoogm;

public class MainActivity extends AppCompatActivity {

    /**
     * Screen size in pixels, read in onCreate before any layout helper runs; until then both are 0
     * and every helper would produce zero sizes.
     */
    int width, height;
    /**
     * Lets the start button act only once, so repeated taps cannot load the save or start the
     * server calls twice.
     */
    boolean click = true;

    /**
     * 自动适应频幕大小
     *
     * @param rate_w: 宽占比
     * @param rate_h: 高占比
     * @param rate_x: X轴占比
     * @param rate_y: Y轴占比
     */

    public void setFrameLayout(View view, float rate_w,
                               float rate_h, float rate_x, float rate_y) {
        // The cast requires the view to have been added to a FrameLayout first; otherwise
        // getLayoutParams returns another type or null. Width and left margin scale by screen
        // width, height and top margin by screen height, so 0.2 on a 1080x1920 screen gives 216 px
        // across and 384 px down.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (width * rate_w);
        params.height = (int) (height * rate_h);
        params.leftMargin = (int) (width * rate_x);
        params.topMargin = (int) (height * rate_y);
        view.setLayoutParams(params);
    }

    /**
     * Asks pool.ntp.org with a 1000 ms timeout and returns the NTP time in milliseconds, or -1 if
     * the request fails or throws.
     */
    public long getTime() {
        long x = -1;
        try {
            SntpClient client = new SntpClient();
            if (client.requestTime("pool.ntp.org", 1000)) {
                x = client.getNtpTime();
            }

        } catch (Exception ignored) {
        }
        return x;
    }

    /**
     * Called once per clock tick on the UI thread, so onLineTime counts roughly seconds online
     * since the last daily reset. Each threshold (300, 600, 1200, 1800) pays out once, guarded by
     * its onLineSdk flag, which the day rollover clears.
     */
    public void getSDK() {
        ArrayList<SaveItem> saveItems = new ArrayList<>();
        GameData.playerSave.onLineTime++;
        if (GameData.playerSave.onLineTime >= 300 && !GameData.playerSave.onLineSdk[0]) {
            saveItems.add(new SaveItem(319, 1));
            GameData.playerSave.onLineSdk[0] = true;
        }
        if (GameData.playerSave.onLineTime >= 600 && !GameData.playerSave.onLineSdk[1]) {
            saveItems.add(new SaveItem(320, 1));
            GameData.playerSave.onLineSdk[1] = true;
        }
        if (GameData.playerSave.onLineTime >= 1200 && !GameData.playerSave.onLineSdk[2]) {
            saveItems.add(new SaveItem(321, 1));
            GameData.playerSave.onLineSdk[2] = true;
        }
        if (GameData.playerSave.onLineTime >= 1800 && !GameData.playerSave.onLineSdk[3]) {
            saveItems.add(new SaveItem(322, 1));
            GameData.playerSave.onLineSdk[3] = true;
        }
        // These three grants have no time condition and each is paid once per save, because its
        // flag is never cleared in this class.
        if (!GameData.playerSave.newSdk) {
            saveItems.add(new SaveItem(318, 1));
            GameData.playerSave.newSdk = true;
        }
        if (!GameData.playerSave.dSDK) {
            saveItems.add(new SaveItem(329, 1));
            GameData.playerSave.dSDK = true;
        }
        if (!GameData.playerSave.bugSDK) {
            saveItems.add(new SaveItem(317, 50));
            saveItems.add(new SaveItem(324, 20));
            GameData.playerSave.bugSDK = true;
        }
        // Rewards are added and saved before the dialog opens, so closing the app while it shows
        // does not lose them.
        if (!saveItems.isEmpty()) {
            for (SaveItem saveItem : saveItems) {
                GameData.playerSave.addItem(saveItem);
            }
            save();
            AddItemDialog addItemDialog = new AddItemDialog(this, saveItems);
            addItemDialog.show();
        } else {
            // The luck roll happens only on ticks with no other reward, and at most five times per
            // day because luckCe is reset to 0 at rollover.
            if (GameData.playerSave.luckCe.getValue() < 5) {
                // luckTime / 6 is integer division, so the argument rises by one for every six
                // failed ticks; luckTime returns to 0 on success.
                if (Function.probability(GameData.playerSave.luckTime / 6)) {
                    // nextInt(3) yields 0 to 2, so the grant is 3 to 5.
                    int num = new Random().nextInt(3) + 3;
                    GameData.playerSave.yuanbao.add(num);
                    GameData.playerSave.luckCe.add(1);
                    GameData.playerSave.luckTime = 0;
                    save();
                    ToastDialog toastDialog = new ToastDialog(this,
                            0.4f, 0.6f, 0.08f, "天降赐福", "恭喜获得灵晶*" + num, null);

                    toastDialog.show();
                } else {
                    GameData.playerSave.luckTime++;
                }
            }
        }
    }

    /**
     * The single clock thread; timeSet checks it for null so only one is started.
     */
    Mthread setThread;

    /**
     * Static nested class holding an explicit reference to the activity.
     */
    static class Mthread extends Thread {
        /**
         * Seconds left until the next server time request. It starts at 0, so the first tick
         * already asks the server, and a successful reply sets it to 3600.
         */
        int time;
        /**
         * Cleared by onDestroy and finish; the loop then stops after its current sleep.
         */
        boolean running = true;
        MainActivity self;

        Mthread(MainActivity self) {
            this.self = self;
        }

        @Override
        public void run() {
            // Used here only as a holder for the current time in milliseconds: filled from the
            // server reply and advanced locally in between.
            SntpClient client = new SntpClient();
            while (running) {
                try {
                    Thread.sleep(1000);
                    time--;
                    if (time <= 0) {
                        // The reply body is expected to be whole seconds since the epoch as plain
                        // text; Integer.parseInt throws on anything else, which the catch below
                        // absorbs.
                        URL url = new URL(Function.server+"/time.php?");
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();//打开连接
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(3000);
                        //判断是否能连接成功
                        if (200 == conn.getResponseCode()) {
                            InputStream inStream;
                            inStream = conn.getInputStream();//得到输入流
                            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = inStream.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                                outStream.flush();//将缓冲区的数据写入到输出流中
                            }
                            //得到返回信息
                            client.mNtpTime = Integer.parseInt(outStream.toString().trim()) * 1000L;

                            // Milliseconds divided by 86,400,000 gives whole days since the epoch
                            // in UTC, so the daily reset happens at UTC midnight, not local
                            // midnight.
                            int day = (int) (client.getNtpTime() / 86400000L);
                            self.runOnUiThread(() -> {
                                self.getSDK();
                                // Rollover runs only when the day number grows, so a clock that
                                // moves backwards never repeats a reset. It rebuilds the shop
                                // stock from every Shop whose level the player has reached and
                                // restores the daily counters.
                                if (day > GameData.playerSave.day) {
                                    GameData.playerSave.onLineTime = 0;
                                    Arrays.fill(GameData.playerSave.onLineSdk, false);
                                    GameData.playerSave.shopItems.clear();
                                    for (Shop i : GameData.shops) {
                                        if (GameData.playerSave.shopLevel >= i.level.getValue()) {
                                            GameData.playerSave.shopItems.add(new SaveItem(i.id.getValue(), i.number.getValue()));
                                        }
                                    }
                                    GameData.playerSave.currentLevel.set(0);
                                    GameData.playerSave.day = day;
                                    GameData.playerSave.luckCe.set(0);
                                    GameData.playerSave.saleNum.set(3);
                                    GameData.playerSave.buyNum.set(5);
                                    self.save();
                                }
                                // Converts the seconds since energyTime into energy, one point per
                                // 30 seconds, clamped to the range -120 to 1000.
                                long d = client.getNtpTime() / 1000 - GameData.playerSave.energyTime;
                                GameData.playerSave.energy.add((int) (d / 30));
                                if (GameData.playerSave.energy.getValue() > 1000) {
                                    GameData.playerSave.energy.set(1000);
                                } else if (GameData.playerSave.energy.getValue() < -120) {
                                    GameData.playerSave.energy.set(-120);
                                }
                                // Rounds down to a multiple of 30 so leftover seconds carry into
                                // the next tick: with energyTime 1000 and now 1075, d is 75,
                                // energy gains 2 and energyTime becomes 1050.
                                GameData.playerSave.energyTime = (client.getNtpTime() / 1000) / 30 * 30;
                                Home.roleLayout.invalidate();
                                // Set inside the UI lambda, so the hourly resync counts from when
                                // the UI thread handles the reply.
                                time = 60 * 60;
                            });
                        }
                    } else {
                        // Between server requests the clock advances by the one-second sleep, so
                        // it drifts by however long each loop takes beyond that.
                        client.mNtpTime += 1000;
                        int day = (int) (client.getNtpTime() / 86400000L);
                        self.runOnUiThread(() -> {
                            self.getSDK();
                            if (day > GameData.playerSave.day) {
                                GameData.playerSave.onLineTime = 0;
                                Arrays.fill(GameData.playerSave.onLineSdk, false);
                                GameData.playerSave.shopItems.clear();
                                for (Shop i : GameData.shops) {
                                    if (GameData.playerSave.shopLevel >= i.level.getValue()) {
                                        GameData.playerSave.shopItems.add(new SaveItem(i.id.getValue(), i.number.getValue()));
                                    }
                                }
                                GameData.playerSave.currentLevel.set(0);
                                GameData.playerSave.day = day;
                                GameData.playerSave.luckCe.set(0);
                                GameData.playerSave.saleNum.set(3);
                                GameData.playerSave.buyNum.set(5);
                                self.save();
                            }
                            // Same conversion as after a server reply: one energy point per 30
                            // elapsed seconds, with energyTime carrying the remainder. Only the
                            // upper bound of 1000 is enforced in this branch.
                            long d = client.getNtpTime() / 1000 - GameData.playerSave.energyTime;
                            GameData.playerSave.energy.add((int) (d / 30));
                            if (GameData.playerSave.energy.getValue() > 1000) {
                                GameData.playerSave.energy.set(1000);
                            }
                            GameData.playerSave.energyTime = (client.getNtpTime() / 1000) / 30 * 30;
                            Home.roleLayout.invalidate();
                        });
                    }
                } catch (Exception e) {
                    // Offline, a timeout or an unreadable reply: time stays at 0, so the next
                    // second asks again.
                }
            }
        }
    }

    /**
     * Called from both server-reply callbacks; the null check keeps a second reply from starting
     * another thread.
     */
    public void timeSet() {
        if (setThread == null) {
            setThread = new Mthread(this);
            setThread.start();
        }
    }

    /**
     * Every value scales by screen width, so the view keeps its aspect ratio on any screen: rate_w
     * 0.6 and rate_h 0.13 on a 1080-wide screen give 648 by 140 px. The view must already sit in a
     * LinearLayout.
     */
    public void setLW(View view, float rate_w, float rate_h, float p, float q) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (width * rate_w);
        params.height = (int) (width * rate_h);
        params.leftMargin = (int) (width * p);
        params.topMargin = (int) (width * q);
        view.setLayoutParams(params);
    }

    /**
     * Same as the five-argument form but leaves the height as it is.
     */
    public void setLW(View view, float rate_w, float p, float q) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (width * rate_w);
        params.leftMargin = (int) (width * p);
        params.topMargin = (int) (width * q);
        view.setLayoutParams(params);
    }

    /**
     * Width and left margin follow screen width, height and top margin follow screen height, like
     * setFrameLayout but for LinearLayout children.
     */
    public void setLH(View view, float rate_w, float rate_h, float p, float q) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (width * rate_w);
        params.height = (int) (height * rate_h);
        params.leftMargin = (int) (width * p);
        params.topMargin = (int) (height * q);
        view.setLayoutParams(params);
    }

    /**
     * FrameLayout version of the width-only scaling in setLW.
     */
    public void setFm(View view, float rate_w, float rate_h, float p, float q) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = (int) (width * rate_w);
        params.height = (int) (width * rate_h);
        params.leftMargin = (int) (width * p);
        params.topMargin = (int) (width * q);
        view.setLayoutParams(params);
    }

    /**
     * Builds GameData.desUtils before the load calls, then fills the GameData tables; onCreate
     * calls this before building any view. Any failure is rethrown unchecked, which stops startup.
     */
    public void loadResource() {
        try {
            GameData.desUtils = new DesUtils();
            GameData.loadMaps(this);
            GameData.loadTeams(this);
            GameData.loadPets(this);
            GameData.loadItems(this);
            GameData.loadSkills(this);
            GameData.loadTalent(this);
            GameData.loadSuits(this);
            GameData.loadBattles(this);
            GameData.loadExplores(this);
            GameData.loadEnemies(this);
            GameData.loadShops(this);
            GameData.loadBoss(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes to the primary save folder only; any exception during the write is caught and nothing
     * is reported.
     */
    public void save() {
        try {
            GameData.SaveData(getPath() + "/savedata");
        } catch (Exception e) {
        }
    }

    /**
     * All save paths contain "save/"; hasBackUp and getFilePath swap that segment for "backUp/" to
     * find the second copy.
     */
    public String getPath() {
        return this.getFilesDir().toString() + "/save";
    }

    /**
     * Creates the save folder if needed, then reports whether either the primary save or its
     * backUp copy exists; any exception counts as no save.
     */
    public boolean fileIsExists(String url) {
        try {
            File file = new File(url);
            if (!Objects.requireNonNull(file.getParentFile()).exists()) {
                file.getParentFile().mkdirs();
            }
            return hasBackUp(file);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean hasBackUp(File file) {
        // The replacement needs "save/" followed by more path, which getPath always yields for
        // "/savedata"; the backUp folder is created as a side effect.
        File backUp = new File((file.getPath()).replace("save/", "backUp/"));
        if (!Objects.requireNonNull(backUp.getParentFile()).exists()) {
            backUp.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            return backUp.exists();
        }
        return true;
    }

    /**
     * Returns the primary path when that file exists, otherwise the backUp path, without checking
     * that the backUp file exists; onCreate calls it only after fileIsExists returned true.
     */
    public static String getFilePath(String url) {
        try {
            File file = new File(url);
            if (!file.exists()) {
                return url.replace("save/", "backUp/");
            }
            return url;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stops the clock thread, then ends the whole process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (setThread != null) {
            setThread.running = false;
        }
        setThread = null;
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Ending the process here means no code after finish() is reached.
     */
    @Override
    public void finish() {
        super.onDestroy();
        if (setThread != null) {
            setThread.running = false;
        }
        setThread = null;
        //结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs before any layout is created.
        Newsoogm.supoortsystem(this);
        super.onCreate(savedInstanceState);
        ConstraintLayout constraintLayout = new ConstraintLayout(this.getBaseContext());
        this.setContentView(constraintLayout);
        // Full screen is set before the size is read, though the metrics come from the display,
        // not the window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GameData.font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        loadResource();
        FrameLayout wallPaper = new FrameLayout(this.getBaseContext());
        constraintLayout.addView(wallPaper);
        // Must run before any layout helper below, since they all read width and height.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;
        ChangeTextView changeTextView =
                new ChangeTextView(this, width * 0.1f, new int[]{Color.RED, Color.GREEN, Color.BLUE});
        // Passed to ChangeTextView as a layout value of 6; its effect is defined in that class.
        changeTextView.column = 6;
        wallPaper.addView(changeTextView);
        changeTextView.setText("只会抓宠的我突然无敌了");
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) changeTextView.getLayoutParams();
        textParams.width = ((int) (width * 0.6f));
        textParams.height = ((int) (height * 0.24f));
        textParams.leftMargin = ((int) (width * 0.2f));
        textParams.topMargin = ((int) (height * 0.1f));

        changeTextView.setLayoutParams(textParams);
        MyTextView gongGao = new MyTextView(this, width * 0.065f);
        wallPaper.addView(gongGao);
        setFrameLayout(gongGao,
                0.6f, 0.1f, 0.2f, 0.22f);
        gongGao.setText("[文字版]");
        MyTextView Tips = new MyTextView(this, width * 0.05f);

        wallPaper.addView(Tips);
        Tips.setText("抵制不良游戏，拒绝盗版游戏。注意自我保护，谨防上当受骗。适度游戏益脑，沉迷游戏伤身。合理安排时间，享受健康生活。");
        Tips.setColumn(14);
        setFrameLayout(Tips,
                0.8f, 0.2f, 0.1f, 0.8f);

        // Height scales by width so the button keeps its shape across screen ratios.
        MyTextView start = new MyTextView(this, width * 0.1f);
        wallPaper.addView(start);
        start.setText("开始游戏");
        textParams = (FrameLayout.LayoutParams) start.getLayoutParams();
        textParams.width = ((int) (width * 0.6f));
        textParams.height = ((int) (width * 0.13f));
        textParams.leftMargin = ((int) (width * 0.2f));
        textParams.topMargin = ((int) (height * 0.66f));

        start.setLayoutParams(textParams);
        start.setBackground(Function.getTAGDrawable(this, 0.03, 0.008, Color.BLACK, Color.WHITE));
        start.isClick(true);
        start.setOnClickListener(c -> {
            if (click) {
                click = false;
                changeTextView.stop();
                // A missing primary file with a backUp copy still counts as an existing save;
                // getFilePath then picks the backUp.
                if (!fileIsExists(getPath() + "/savedata")) {
                    // A new save starts from addPet(0, 4) and addItem(300, 5), then goes straight
                    // to Home.
                    GameData.playerSave = new PlayerSave();
                    GameData.playerSave.addPet(0, 4);
                    GameData.playerSave.addItem(300, 5);
                    constraintLayout.removeAllViews();
                    constraintLayout.addView(new Home(this));
                } else {
                    GameData.playerSave = GameData.getPlayerSave(getFilePath(getPath() + "/savedata"));
                    // Older saves may lack these fields, so each null one is filled with a zero
                    // value before Home or getSDK reads it.
                    if (GameData.playerSave.makeEquipmentLess == null) {
                        GameData.playerSave.makeEquipmentLess = new EncodeInt[5];
                        for (int i = 0; i < GameData.playerSave.makeEquipmentLess.length; i++) {
                            GameData.playerSave.makeEquipmentLess[i] = new EncodeInt(0);
                        }
                    }
                    if (GameData.playerSave.petMax == null) {
                        GameData.playerSave.petMax = new EncodeInt(0);
                    }
                    if (GameData.playerSave.onLineSdk == null) {
                        GameData.playerSave.onLineSdk = new boolean[4];
                    }
                    if (GameData.playerSave.Luck == null) {
                        GameData.playerSave.Luck = new EncodeInt(0);
                    }
                    if (GameData.playerSave.luckCe == null) {
                        GameData.playerSave.luckCe = new EncodeInt(0);
                    }
                    constraintLayout.removeAllViews();
                    constraintLayout.addView(new Home(this));
                }
                // With no user id, the server's register reply becomes the id and buy and sale
                // counts start at 5; otherwise the login reply supplies both counts. Either way
                // the clock starts only after a reply, so a failed request leaves it stopped.
                if (GameData.playerSave.user == null) {
                    Function.HttpContent(this, Function.server+"/zalbevio/zhuce.php?",
                            null, null, text -> {
                                runOnUiThread(() -> {
                                    GameData.playerSave.user = text;
                                    GameData.playerSave.buyNum = new EncodeInt(5);
                                    GameData.playerSave.saleNum = new EncodeInt(5);
                                    timeSet();
                                });
                                return false;
                            }, true);
                } else {
                    try {
                        Function.HttpContent(this, Function.server+"/zalbevio/login.php?",
                                new String[]{"user", "time", "cheat"},
                                new String[]{GameData.playerSave.user,
                                        String.valueOf(GameData.playerSave.saleTime), String.valueOf(GameData.playerSave.saleTime)}, text -> {
                                    runOnUiThread(() -> {
                                        LoginData loginData = GameData.gson.fromJson(text, LoginData.class);
                                        GameData.playerSave.saleNum.set(loginData.shop);
                                        GameData.playerSave.buyNum.set(loginData.buy);
                                        timeSet();
                                    });
                                    return false;
                                }, true);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * Filled by Gson by field name from the login reply; only shop and buy are read, going to
     * saleNum and buyNum.
     */
    static class LoginData {
        int state;
        int pvp;
        int shop;
        int buy;
    }
}
