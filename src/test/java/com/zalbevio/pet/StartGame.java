/*
 * play launches the game, then alternates a tap with a screenshot, leaving two seconds between
 * them. place supplies each window's screen rectangle, which tapAt uses for hit-testing and
 * shifting coordinates, and shoot uses for positioning each window's drawing. Both walk the same
 * roots() list: tapAt goes from last to first and shoot paints first to last, so the last window
 * counts as the topmost in both.
 */
package com.zalbevio.pet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the game as Android would, for a person to watch: launches MainActivity on a 1080x2340
 * phone, performs the taps named in -Dtaps (each a visible text, or x,y in screen pixels, separated
 * by ;) and after the launch and each tap writes what the player sees to target/screens/NN.png.
 * The game's server is the one named by -Dpet.server.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame extends GameTest {
    @Test
    public void play() throws Exception {
        launch();
        File dir = new File("target/screens");
        dir.mkdirs();
        // Screens are numbered from 00.png, so the launch screen is always 00. Past 99 the names
        // widen to three digits.
        int n = 0;
        shoot(new File(dir, String.format("%02d.png", n++)));
        // With no taps property the empty string splits into one empty entry, which is skipped, so
        // only the launch screen is shot.
        for (String t : System.getProperty("taps", "").split(";")) {
            if (t.isEmpty()) continue;
            // Only two unsigned integers joined by a comma, as in 540,1200, count as coordinates.
            // Anything else, even with a space after the comma, is looked up as text.
            if (t.matches("\\d+,\\d+")) {
                String[] xy = t.split(",");
                tapAt(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            } else {
                tap(t);
            }
            // Two seconds for the server's answers and the game's first clock tick.
            for (int i = 0; i < 20; i++) {
                // idleFor advances the main looper's clock so delayed work posted there runs, and
                // the sleep gives other threads real time. Twenty rounds of 100 ms make the two
                // seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shoot(new File(dir, String.format("%02d.png", n++)));
        }
    }

    /**
     * Where a window lies on the screen, from its gravity and offsets.
     */
    Rect place(View root) {
        // Without WindowManager.LayoutParams, the window is placed at the top-left corner. Only
        // centring is applied; any other gravity leaves x and y measured from the top-left. A
        // 600x400 window centred both ways with zero offsets on the 1080x2340 screen lands at
        // (240, 970).
        int w = root.getWidth(), h = root.getHeight();
        int x = 0, y = 0;
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
            x = p.x;
            y = p.y;
            if ((p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += (activity.width - w) / 2;
            if ((p.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += (activity.height - h) / 2;
        }
        return new Rect(x, y, x + w, y + h);
    }

    void tapAt(int x, int y) {
        List<View> roots = roots();
        // The topmost window containing the point receives the tap. A point outside every window
        // does nothing.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i).getRootView();
            Rect r = place(root);
            if (r.contains(x, y)) {
                long now = SystemClock.uptimeMillis();
                // The point is shifted into the window's own frame: (540, 1200) on the dialog
                // placed above becomes (300, 230). Down and up share one timestamp, so the touch
                // has no duration.
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - r.left, y - r.top, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - r.left, y - r.top, 0));
                idle();
                return;
            }
        }
    }

    void shoot(File file) throws Exception {
        // A new ARGB_8888 bitmap starts fully transparent, so areas no window covers stay
        // transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(activity.width, activity.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            View root = roots.get(i).getRootView();
            Rect r = place(root);
            // A dialog dims what lies behind it.
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
                // The dim is painted over everything drawn so far, before this window itself, so
                // only the windows beneath it darken. A dimAmount of 0.5 gives alpha 127 on black,
                // 0x7F000000.
                if ((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor((int) (p.dimAmount * 255) << 24);
            }
            // save and restore undo the translate, so each window's offset applies to that window
            // alone and does not add to the next one.
            canvas.save();
            canvas.translate(r.left, r.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
