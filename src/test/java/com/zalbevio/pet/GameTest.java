/*
 * Base for the Robolectric game tests. Subclasses launch MainActivity in one of two ways: with
 * start, which plays offline and waits out the failed registration, or with startOnline, against a
 * GameServer in this JVM. They then drive the UI through tap, touch and the find lookups. The
 * lookups search the windows from roots, topmost first, so a dialog or popup hides matches beneath
 * it. Every UI step ends with idle, which runs the paused main looper so posted work lands before
 * the next assertion. waitUntil also gives the game's background threads real time to work.
 * stopServer restores the shared static address and clock shift after each online test.
 */
package com.zalbevio.pet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game as a player would on a 1080x2340 phone: launches MainActivity, finds what is on
 * screen by its text or type, and taps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public abstract class GameTest {
    /**
     * The current test's activity, set by launch and read by stopServer to end its clock thread.
     */
    MainActivity activity;

    /**
     * Launches the game and taps 开始游戏. With no server the registration fails; its retry notice is
     * awaited and closed, so that nothing opens later on its own.
     */
    MainActivity start() {
        launch();
        tap("开始游戏");
        // The notice comes from a background request, so only polling sees it; the latest dialog
        // is then taken to be that notice.
        waitFor("网络连接失败");
        dialog().dismiss();
        idle();
        return activity;
    }

    /**
     * Non-null only after serve, which is how stopServer tells an online test from an offline one.
     */
    HttpServer server;
    /**
     * Captured when the test object is built, before serve replaces the static Function.server, so
     * stopServer can put the old address back.
     */
    String offline = Function.server;

    /**
     * Launches the game against a GameServer started in this JVM on a free port and taps 开始游戏.
     * Waits for the registration and the first clock sync, and closes the new player's gifts.
     */
    MainActivity startOnline() throws IOException {
        serve();
        launch();
        tap("开始游戏");
        // A positive day in the save is the sign that the first clock sync ran, the last step
        // awaited after registration.
        waitUntil(() -> GameData.playerSave.day > 0, "no clock sync after registration");
        // Every shown dialog is dismissed, so later lookups do not land on the gifts.
        closeDialogs();
        return activity;
    }

    /**
     * Starts a GameServer in this JVM on a free port and points the game at it.
     */
    void serve() throws IOException {
        // Port 0 lets the system choose a free port; the real port is read back from the bound
        // address.
        server = GameServer.start(0);
        Function.server = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Another player's request to the server, by name under /zalbevio/.
     */
    static String post(String name, String... keyValues) throws IOException {
        // keyValues alternates key and value, and only values are URL-encoded; e.g. "user", "7",
        // "price", "300000" sends user=7&price=300000, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "utf-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(Function.server + "/zalbevio/" + name + "?").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(UTF_8));
        // Reading the input stream sends the request; HttpURLConnection throws IOException on an
        // error status, which fails the test.
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    static void closeDialogs() {
        // getShownDialogs also keeps dialogs that were closed earlier; dismiss on one that is no
        // longer showing does nothing.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        idle();
    }

    /**
     * Ends the game's clock thread (its last tick is within a second), then the server.
     */
    @After
    public void stopServer() throws InterruptedException {
        if (server == null) return;
        // The flag is cleared and the thread joined, so no tick outlives this test and reaches the
        // next test's address.
        if (activity.setThread != null) {
            activity.setThread.running = false;
            activity.setThread.join();
        }
        server.stop(0);
        // Both values are static, so without this reset the next test would inherit this test's
        // server address and clock shift.
        Function.server = offline;
        GameServer.offset = 0;
    }

    MainActivity launch() {
        // setup runs the activity through create, start and resume and makes it visible, so its
        // views are measured once this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the player sees, bottom first: the activity, the open dialogs and the open popup.
     */
    List<View> roots() {
        // The finders scan this list from its end, so the popup is searched first, then the
        // dialogs, newest recorded first, then the activity.
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The isShowing check drops dialogs that Robolectric still records after they were
            // closed.
            if (d.isShowing()) roots.add(d.getWindow().getDecorView());
        }
        // Only the latest popup is considered.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView());
        return roots;
    }

    /**
     * The shown view with this text on the topmost window that has one, or null.
     */
    View find(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static View find(View v, String text) {
        // A hidden view hides its whole subtree, so the search does not descend into it.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares with any CharSequence, spanned text included.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof MyTextView && text.equals(((MyTextView) v).text)) return v;
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so the first matching branch wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The first shown view of this type on the topmost window that has one, or null.
     */
    <T extends View> T find(Class<T> type) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            T v = find(roots.get(i), type);
            if (v != null) return v;
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    void tap(String text) {
        View v = find(text);
        assertNotNull("nothing shows " + text, v);
        // performClick runs the click listener without coordinates; views that hit-test their own
        // drawn areas need touch instead.
        v.performClick();
        idle();
    }

    /**
     * A finger put down and lifted at (x, y), in the view's own pixels.
     */
    static void touch(View v, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, and both go straight to v with no parent routing.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Draws the view as the screen would. The test host never draws by itself, so a view that
     * places its tap areas while drawing needs this before it is touched.
     */
    static void draw(View v) {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Draws the view as draw does and returns the texts it drew, in order.
     */
    static List<String> texts(View v) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads is not listed.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    static Dialog dialog() {
        // Robolectric's latest dialog, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Lets the game's threads work, up to 10 s, until the text shows.
     */
    View waitFor(String text) {
        waitUntil(() -> find(text) != null, "never showed " + text);
        // The lookup is repeated because the polling lambda does not hand back the view.
        return find(text);
    }

    /**
     * Lets the game's threads work, up to 10 s, until done holds; fails with failure otherwise.
     */
    void waitUntil(BooleanSupplier done, String failure) {
        // 200 rounds, each 50 ms of looper time and then 50 ms of real sleep: the looper step runs
        // delayed main-thread work, and the sleep lets background threads run, 200 × 50 ms = 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // done is checked after the looper step, so results that background threads posted to
            // the main thread have been handled first.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError(failure);
    }
}
