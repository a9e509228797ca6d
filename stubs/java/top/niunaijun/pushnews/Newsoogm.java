package top.niunaijun.pushnews;

import android.app.Activity;

/**
 * Stand-in for an outside SDK that no registry serves and that plays no part in the game. It does
 * nothing.
 */
public class Newsoogm {
    public static void supoortsystem(Activity activity) {
    }
}
