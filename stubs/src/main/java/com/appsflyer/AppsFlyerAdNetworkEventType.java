// Stand-in for the AppsFlyer SDK's ad type names (com.appsflyer:af-android-sdk).
package com.appsflyer;

public enum AppsFlyerAdNetworkEventType {
    REWARDED,
    BANNER,
    INTERSTITIAL,
    NATIVE,
    APP_OPEN
}
