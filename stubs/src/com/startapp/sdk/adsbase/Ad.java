// Stand-in for the Start.io ad SDK's Ad (an ad service, not rebuilt here).
package com.startapp.sdk.adsbase;

public class Ad {
}
