// Stand-in for the video-ad SDK, which no registry serves (see README.md).
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see ImaSdkFactory) for one linear ad: init fires LOADED, start fires
 * CONTENT_PAUSE_REQUESTED and, once the ad's duration has passed on the main looper,
 * CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. pause and resume stop and go on with that time.
 */
public class AdsManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private long remaining;
    private long startedAt;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    };

    AdsManager(long duration) {
        this.remaining = duration;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        resume();
    }

    public void pause() {
        handler.removeCallbacks(complete);
        remaining -= SystemClock.uptimeMillis() - startedAt;
    }

    public void resume() {
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, remaining);
    }

    public void destroy() {
        handler.removeCallbacks(complete);
        eventListeners.clear();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
