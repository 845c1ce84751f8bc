// Stand-in for the Start.io ad SDK's Banner (an ad service, not rebuilt here): an empty view
// that keeps the banner's place in the layout; no ad is fetched or shown.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
