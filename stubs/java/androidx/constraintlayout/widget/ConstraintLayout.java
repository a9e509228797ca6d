/*
 * Lays out children as a FrameLayout does and ignores constraints, unlike androidx's
 * ConstraintLayout.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.constraintlayout's ConstraintLayout, served only as an AAR that needs the
 * Android Gradle toolchain's generated R classes. The game uses it as a plain container.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }
}
