// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in (see ImaSdkFactory): VAST markup gives an AdsManager for the ad's duration; other
 * markup gives an AdErrorEvent.
 */
public class AdsLoader {
    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)\\s*</Duration>");

    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * Parses the given markup and calls the listeners before returning, whereas the IMA SDK
     * answers requestAds asynchronously.
     */
    public void requestAds(AdsRequest request) {
        String markup = request.getAdsResponse();
        Matcher duration = DURATION.matcher(markup);
        if (!markup.contains("<VAST") || !duration.find()) {
            AdErrorEvent event = new AdErrorEvent(new AdError("Not VAST markup with a linear ad duration"));
            for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                listener.onAdError(event);
            }
            return;
        }
        long millis = (long) ((Integer.parseInt(duration.group(1)) * 3600 + Integer.parseInt(duration.group(2)) * 60
                + Double.parseDouble(duration.group(3))) * 1000);
        AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(millis));
        for (AdsLoadedListener listener : loadedListeners) {
            listener.onAdsManagerLoaded(event);
        }
    }

    /**
     * Does nothing here; in the IMA SDK this tells the loader that the content has finished, so
     * post-roll ads can play.
     */
    public void contentComplete() {
    }
}
