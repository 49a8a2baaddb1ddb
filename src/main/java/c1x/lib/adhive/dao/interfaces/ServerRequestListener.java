package c1x.lib.adhive.dao.interfaces;

import c1x.lib.adhive.dao.AdResponse;

/**
 * ServerRequestListener is an interface that raises server responses to specific methods.
 */
public interface ServerRequestListener {
    void onSuccess(AdResponse adResponse);
    /**
     * Takes no arguments, so the cause of the failure is not passed on.
     */
    void onFailure();
}
