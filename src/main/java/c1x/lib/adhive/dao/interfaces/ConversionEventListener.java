package c1x.lib.adhive.dao.interfaces;

/**
 * ConversionEventListener tells whether the tracker accepted a conversion event.
 */
public interface ConversionEventListener {
    void registrationSuccess();
    void registrationFailed();
}
