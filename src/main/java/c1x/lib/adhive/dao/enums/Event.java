/*
 * Plain enum of four constants, SUCCESS, FAILURE, EXCEPTION and NO_NETWORK, carrying no data.
 */
package c1x.lib.adhive.dao.enums;

public enum Event {
    SUCCESS, FAILURE, EXCEPTION, NO_NETWORK
}
