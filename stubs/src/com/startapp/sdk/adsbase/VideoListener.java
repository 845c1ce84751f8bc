// Stand-in for the Start.io ad SDK's VideoListener (an ad service, not rebuilt here).
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}
