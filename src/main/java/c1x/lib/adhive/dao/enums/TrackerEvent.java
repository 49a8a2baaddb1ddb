package c1x.lib.adhive.dao.enums;

/**
 * Kinds of event that a TrackerRequest is uploaded for.
 */
public enum TrackerEvent {
    SESSION, CRASH
}
