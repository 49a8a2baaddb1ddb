package c1x.lib.adhive.dao.interfaces;

/**
 * LocationRequestListener is a simple set of callbacks implemented by the requester
 * to be notified whether a location request succeeded or failed.
 */
public interface LocationRequestListener {
    void onSuccess(double lat, double lng, String address, String city, String state, String country, String postalCode);
    /**
     * Carries no reason, so callers only learn that no location was produced.
     */
    void onFailure();
}
