// Stand-in for AndroidX AppCompat (served by no registry reached here): a plain framework Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
