// Stand-in for AndroidX Activity's EdgeToEdge (served by no registry reached here):
// lets the content draw behind the system bars through the framework's window API.
package androidx.activity;

import android.app.Activity;

public final class EdgeToEdge {
    private EdgeToEdge() {
    }

    public static void enable(Activity activity) {
        // Bar colours are left as they are, unlike AndroidX, which makes them transparent.
        activity.getWindow().setDecorFitsSystemWindows(false);
    }
}
