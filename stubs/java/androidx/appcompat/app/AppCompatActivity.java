package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for androidx.appcompat's AppCompatActivity, which is served only as an AAR that needs
 * the Android Gradle toolchain's generated R classes. The game uses it as a plain Activity.
 */
public class AppCompatActivity extends Activity {
}
