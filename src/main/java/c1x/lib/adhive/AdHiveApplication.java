/*
 * Measures session time and the last known location for a shared TrackerRequest, and keeps
 * publisher keys and user attributes. The lifecycle callbacks registered in onCreate count live
 * activities, start the clock on the first creation, add up paused intervals, and write the
 * session time into the request on each destroy. When the package's launch activity is created,
 * getLocation picks a provider fix and passes this object as the listener, and onSuccess or
 * onFailure stores the result on the same request. The static attribute setters use
 * preferencesUtil, which is assigned in onCreate, so they need onCreate to have run first.
 */
package c1x.lib.adhive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import c1x.lib.adhive.dao.TrackerRequest;
import c1x.lib.adhive.dao.interfaces.LocationRequestListener;
import c1x.lib.adhive.exception.AdHiveDefaultExceptionHandler;
import c1x.lib.adhive.util.LocationServiceUtil;
import c1x.lib.adhive.util.PreferencesUtil;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Date;

public class AdHiveApplication extends Application implements LocationRequestListener {

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored in a static field so the static setters below can reach it; any of them called
        // before this line throws NullPointerException.
        preferencesUtil = new PreferencesUtil(getApplicationContext());

        // A single request object is written to by every callback: class name, location and
        // session time. The crash handler installed below gets this same instance.
        appRequest = new TrackerRequest(getApplicationContext());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                                               @Override
                                               public void onActivityPaused(Activity activity) {
                                                   pauseStart = System.currentTimeMillis();
                                               }

                                               @Override
                                               public void onActivityResumed(Activity activity) {
                                                   pauseEnd = System.currentTimeMillis();
                                                   // No pause has been recorded before the first resume
                                                   if (pauseStart > 0) {
                                                       // Pauses add up across activities, e.g. paused at
                                                       // 1000 and resumed at 1500 adds 500 ms, which
                                                       // onActivityDestroyed subtracts from the elapsed
                                                       // time.
                                                       pauseTime = pauseTime + (pauseEnd - pauseStart);
                                                   }
                                               }

                                               @Override
                                               public void onActivityStarted(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityCreated(Activity activity, Bundle state) {
                                                   // The session starts with the first activity, not with each one
                                                   if (createdActivities++ == 0) {
                                                       // createdActivities is post-incremented, so only a
                                                       // creation that finds it at zero resets the clock
                                                       // and pause totals.
                                                       startTime = System.currentTimeMillis();
                                                       pauseTime = 0;
                                                       pauseStart = 0;
                                                   }

                                                   PackageManager manager = activity.getPackageManager();
                                                   Intent intent = manager.getLaunchIntentForPackage(activity.getPackageName());
                                                   // Overwritten on each creation, so the request holds
                                                   // the most recently created activity's class.
                                                   appRequest.setClassName(activity.getComponentName().getClassName());

                                                   // Location is fetched only for the launch activity;
                                                   // a null launch intent skips the lookup.
                                                   if (intent != null && intent.getComponent().getClassName().equals(activity.getComponentName().getClassName())) {
                                                       getLocation(getApplicationContext());
                                                   }

                                                   // The instanceof check installs the handler only
                                                   // once per process, bound to the first activity that
                                                   // gets here.
                                                   if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof AdHiveDefaultExceptionHandler)) {
                                                       Thread.setDefaultUncaughtExceptionHandler(new AdHiveDefaultExceptionHandler(activity, appRequest));
                                                   }

                                                   if (preferencesUtil.isFirstLaunch()) {
                                                       preferencesUtil.setFirstLaunchComplete();
                                                   }
                                               }

                                               @Override
                                               public void onActivityStopped(Activity activity) {
                                               }

                                               @Override
                                               public void onActivityDestroyed(Activity activity) {
                                                   // Recomputed on every destroy, not only the last,
                                                   // e.g. start at 0, 2000 ms paused, destroyed at
                                                   // 10000 gives 8000 ms.
                                                   createdActivities--;
                                                   appRequest.setSessionTime(System.currentTimeMillis() - startTime - pauseTime);
                                               }

                                               @Override
                                               public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                               }

                                           }
        );

        Fabric.with(this, new Crashlytics());
    }

    /**
     * Static, so the getters work without an application reference; each stays null until its
     * setter runs.
     */
    private static String key;
    private static String pubId;
    private static String backfillID;
    private static PreferencesUtil preferencesUtil;

    private long startTime = 0;
    private long pauseTime = 0;
    private long pauseStart = 0;
    private long pauseEnd = 0;
    /**
     * Activities created and not yet destroyed; zero makes the next creation start a new session.
     */
    private int createdActivities = 0;

    private TrackerRequest appRequest;

    /**
     * A GPS fix is preferred over a network fix. With neither, onFailure runs at once and the
     * request gets zero coordinates.
     */
    private void getLocation(Context context) {
        LocationServiceUtil locationUtil = new LocationServiceUtil(context);
        Location gpsLocation = locationUtil.getLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationUtil.getLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation == null && networkLocation == null) {
            Log.d(this.getClass().getName(), "N/A");
            onFailure();
        } else {
            locationUtil.getAddress(gpsLocation != null ? gpsLocation : networkLocation, this);
        }

    }

    @Override
    public void onSuccess(double latitude, double longitude, String street, String city, String state, String country, String zip) {
        // The listener gives latitude first, but setLocation takes longitude first and the address
        // parts as street, city, zip, state, country.
        appRequest.setLocation(longitude, latitude, street, city, zip, state, country);
    }

    @Override
    public void onFailure() {
        // A failed lookup also overwrites any location stored earlier on the request.
        appRequest.setLocation(0, 0, null, null, null, null, null);
    }

    public static void setKey(String key) {
        AdHiveApplication.key = key;
    }

    public static String getKey() {
        return key;
    }

    /**
     * Get the Publisher ID
     */
    public static String getPubId() {
        return pubId;
    }

    /**
     * Set the Publisher ID
     */
    public static void setPubId(String pubId) {
        AdHiveApplication.pubId = pubId;
    }

    /**
     * Set the backfill ID
     */
    public static void setBackfillID(String bfid) {
        AdHiveApplication.backfillID = bfid;
    }

    /**
     * Get Backfill ID
     */
    public static String getBackfillID() {
        return backfillID;
    }

    /**
     * Set Custom attributes
     */
    public static void setCustomAttribute(String key, Object object) {
        preferencesUtil.setCustomAttribute(key, object);
    }

    /**
     * Set user's age
     */
    public static void setAge(Date date) {
        preferencesUtil.setAge(date);
    }

    /**
     * Set user's gender
     */
    public static void setGender(boolean male) {
        preferencesUtil.setGender(male);
    }

    /**
     * Set user's income
     */
    public static void setIncome(int income) {
        preferencesUtil.setIncome(income);
    }

    /**
     * Set user's phone number
     */
    public static void setPhoneNumber(String phoneNumber) {
        preferencesUtil.setPhoneNumber(phoneNumber);
    }

    public static void setEmail(String email) {
        preferencesUtil.setEmail(email);
    }

    public static void setName(String firstName, String lastName) {
        preferencesUtil.setName(firstName, lastName);
    }

}
