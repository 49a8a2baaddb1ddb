package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in (see ImaSdkFactory).
 */
public class AdsManagerLoadedEvent {
    private final AdsManager adsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
