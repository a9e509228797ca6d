package androidx.appcompat.app;

import android.content.Context;

/**
 * Stand-in for androidx.appcompat's AlertDialog, served only as an AAR that needs the Android
 * Gradle toolchain's generated R classes. Its Builder is the framework's AlertDialog.Builder.
 */
public class AlertDialog {
    /**
     * create() here yields the framework's android.app.AlertDialog, unlike androidx's Builder,
     * which yields its own AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
