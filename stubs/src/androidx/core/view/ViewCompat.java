// Stand-in for AndroidX Core's ViewCompat (served by no registry reached here): hands the
// framework's window insets to the listener and gives back the insets it returns.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setOnApplyWindowInsetsListener(View view, OnApplyWindowInsetsListener listener) {
        // A null listener throws on dispatch here, while AndroidX removes the listener instead.
        view.setOnApplyWindowInsetsListener((v, insets) ->
                listener.onApplyWindowInsets(v, new WindowInsetsCompat(insets)).toWindowInsets());
    }
}
