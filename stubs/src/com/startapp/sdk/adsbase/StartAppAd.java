// Stand-in for the Start.io ad SDK (an ad service, not rebuilt here): nothing is fetched or shown.
// loadAd reports the ad as received at once and makes it ready; showing a rewarded ad reports
// its video as completed to the VideoListener, as the SDK does when a user watched it through.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd {
    public enum AdMode { AUTOMATIC, REWARDED_VIDEO }

    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    /**
     * The context is ignored, and no SDK state is set up.
     */
    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void loadAd(AdMode adMode, AdEventListener listener) {
        mode = adMode;
        ready = true;
        listener.onReceiveAd(new Ad());
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        if (mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            videoListener.onVideoCompleted();
        }
        return true;
    }

    public static void onBackPressed(Context context) {
    }
}
