/*
 * Tests of the library's app-wide tracking: the application class, launched activities, session
 * uploads when an activity is destroyed, location lookup with a network-provider fallback, and the
 * crash handler that uploads and then hands the throwable on. Uploads are read from the local ad
 * server's log by lastUpload, which expects exactly one per check.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import adserver.AdServer;

import c1x.lib.adhive.exception.AdHiveDefaultExceptionHandler;
import c1x.lib.adhive.util.PreferencesUtil;

import com.google.gson.JsonObject;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSessionTest {
    /**
     * The library installs its own default exception handler when an activity starts; restoring
     * the saved one keeps it out of later tests.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void setUp() throws Exception {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Host.start("banner", Activity.class);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /**
     * Waits for a request to the full upload URL, then insists on exactly one request to the
     * upload path and returns its JSON body.
     */
    private JsonObject lastUpload() throws InterruptedException {
        Host.idleUntil(() -> !Host.requestsTo("http://pixel.example/mob").isEmpty());
        assertEquals(1, Host.requestsTo("/mob").size());
        return Host.requestsTo("/mob").get(0).json();
    }

    @Test
    public void launchTracksLocationAndUploadsSessionOnDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test app is the library's application class, and it has started the crash-reporting
        // library with itself.
        assertTrue(app instanceof AdHiveApplication);
        assertSame(app, Fabric.getStartedWith());
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(52.52);
        gps.setLongitude(13.40);
        // The last known GPS fix is set before the activity starts, so the session can carry it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Launching the first activity clears the first-launch flag and installs the library's
        // handler, yet uploads nothing.
        assertFalse(new PreferencesUtil(app).isFirstLaunch());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AdHiveDefaultExceptionHandler);
        assertTrue(Host.requestsTo("/mob").isEmpty());

        // Destroying the activity uploads one SESSION event naming the activity class, with a
        // non-negative session time and the GPS coordinates.
        controller.pause().stop().destroy();
        JsonObject upload = lastUpload();
        assertEquals("SESSION", upload.get("event").getAsString());
        assertEquals("android.app.Activity", upload.get("className").getAsString());
        assertTrue(upload.get("sessionTime").getAsLong() >= 0);
        JsonObject location = upload.getAsJsonObject("location");
        assertEquals(52.52, location.get("latitude").getAsDouble(), 1e-9);
        assertEquals(13.40, location.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void withoutLocationTheNetworkOneIsUsedElseFailureIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();
        JsonObject location = lastUpload().getAsJsonObject("location");
        // With neither provider giving a location, latitude is 0 and no city is sent.
        assertEquals(0, location.get("latitude").getAsDouble(), 0);
        assertFalse(location.has("city"));

        // Clearing the log lets lastUpload count only the second session's upload.
        AdServer.clear();
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(48.85);
        network.setLongitude(2.35);
        // Only the network provider has a fix now, and its latitude 48.85 is the one uploaded.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        JsonObject upload = lastUpload();
        assertTrue(upload.get("sessionTime").getAsLong() >= 0);
        location = upload.getAsJsonObject("location");
        assertEquals(48.85, location.get("latitude").getAsDouble(), 1e-9);
        assertFalse(location.has("city"));
    }

    @Test
    public void sessionTimeCountsFromTheFirstActivityNotTheLatest() throws Exception {
        // The first activity stays alive; the second is destroyed at once, yet sessionTime is at
        // least 500 because it counts from the first start 500 ms earlier.
        Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(500);
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertTrue(lastUpload().get("sessionTime").getAsLong() >= 500);
    }

    @Test
    public void appWithoutLauncherActivityStillTracksTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the launcher filter that Host.start declared; the session is still uploaded.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, Activity.class));
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        assertEquals("SESSION", lastUpload().get("event").getAsString());
    }

    @Test
    public void uncaughtExceptionUploadsCrashThenReachesEarlierHandler() throws Exception {
        AtomicReference<Throwable> earlier = new AtomicReference<>();
        // This handler is installed before the activity starts, so the library's handler wraps it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> earlier.set(throwable));
        Robolectric.buildActivity(Activity.class).setup();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof AdHiveDefaultExceptionHandler);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The library's handler is set on the new thread directly, so the throw reaches it.
        crashing.setUncaughtExceptionHandler(handler);
        crashing.start();
        // Joining ensures the handler has finished before the upload is checked.
        crashing.join();

        assertEquals("CRASH", lastUpload().get("event").getAsString());
        // After the CRASH upload, the same throwable with message boom reached the earlier
        // handler.
        assertNotNull(earlier.get());
        assertEquals("boom", earlier.get().getMessage());
    }
}
