// Stand-in for the support library's FragmentActivity (served only as AARs), which Glide 3 names
// in its API: present so that Glide compiles and loads; this app never uses it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
