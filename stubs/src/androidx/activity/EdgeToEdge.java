// Stand-in for AndroidX Activity's EdgeToEdge (served by no registry reached here):
// lets the content draw behind the system bars through the framework's window API.
package androidx.activity;

import android.app.Activity;
import android.os.Build;

public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    public static void enable(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindow().setDecorFitsSystemWindows(false);
        }
    }
}
