// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in (see ImaSdkFactory).
 */
public class AdErrorEvent {
    private final AdError error;

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
