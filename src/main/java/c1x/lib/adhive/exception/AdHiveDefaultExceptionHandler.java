package c1x.lib.adhive.exception;

import android.app.Activity;

import c1x.lib.adhive.dao.TrackerRequest;
import c1x.lib.adhive.dao.enums.TrackerEvent;

/**
 * Uploads the tracker request as a crash event, then hands the exception to the handler that was
 * installed before this one, so the app still ends as it would have.
 */
public class AdHiveDefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final TrackerRequest trackerRequest;

    public AdHiveDefaultExceptionHandler(Activity activity, TrackerRequest trackerRequest) {
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.trackerRequest = trackerRequest;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        trackerRequest.upload(TrackerEvent.CRASH);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
