package c1x.lib.adhive.dao.interfaces;

import c1x.lib.adhive.dao.enums.Event;

/**
 * AdEventListener is an interface which has event callback methods for an ad to be loaded, displayed and closed.
 */
public interface AdEventListener {
    void onAdLoaded();
    void onAdOpened();
    void onAdClosed();
    void onAdLoadFailed(Event event);
    /**
     * Mediation callbacks mirror the four ad callbacks above, in the same order.
     */
    void onMediationOpened();
    void onMediationLoaded();
    void onMediationClosed();
    void onMediationLoadFailed(Event event);
}
