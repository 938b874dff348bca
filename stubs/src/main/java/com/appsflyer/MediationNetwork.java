// Stand-in for the AppsFlyer SDK's mediation network names (com.appsflyer:af-android-sdk).
package com.appsflyer;

public enum MediationNetwork {
    TOPON("topon"),
    APPLOVIN_MAX("applovinmax");

    private final String value;

    MediationNetwork(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
