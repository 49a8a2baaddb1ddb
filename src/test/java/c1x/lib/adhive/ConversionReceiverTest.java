/*
 * Tests of conversion tracking through AdHiveReceiver. Install-referrer and in-app redirect
 * broadcasts build tracker URLs from their parameters. A package being added sends the install
 * event stored for it in the cache, which is then deleted. Without a network, none of these paths
 * sends a request or touches the stored event.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import adserver.AdServer;

import c1x.lib.adhive.util.CacheUtil;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversionReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start("banner", Activity.class);
        app = RuntimeEnvironment.getApplication();
        // The cache is a process-wide singleton; each Robolectric test is a new app with new storage.
        Field instance = CacheUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the receiver, which a static field ignores; the next getInstance
        // builds a fresh cache.
        instance.set(null, null);
    }

    /**
     * Waits for at least count conversion requests and returns all of them, so callers can check
     * that no extra one arrived.
     */
    private List<AdServer.Request> conversions(int count) throws InterruptedException {
        Host.idleUntil(() -> Host.requestsTo("type=conv").size() >= count);
        return Host.requestsTo("type=conv");
    }

    /**
     * Stores an install event for com.example.game, the package of uid 4321.
     */
    private CacheUtil storeInstallEvent() {
        CacheUtil cache = CacheUtil.getInstance(app);
        cache.openCache();
        cache.insertNewEvent("com.example.game", "http://tracker.example:8080/health?type=conv&goal_id=5&pkg=game", 9);
        shadowOf(app.getPackageManager()).setPackagesForUid(4321, "com.example.game");
        return cache;
    }

    private void receivePackage(String action) {
        // Calls the receiver directly with a package URI and the uid extra that maps to the stored
        // package.
        new AdHiveReceiver().onReceive(app, new Intent(action, Uri.parse("package:com.example.game")).putExtra(Intent.EXTRA_UID, 4321));
    }

    /**
     * Gives anything that was wrongly sent the time to arrive.
     */
    private static void settle() throws InterruptedException {
        // Runs posted tasks, then sleeps so background requests can reach the server before counts
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
    }

    @Test
    public void installReferrerFetchesBothGoals() throws Exception {
        // The referrer is URL-encoded: %2D decodes to a dash, giving event_id {abc-1} in one
        // request for goal 0 and one for goal 71.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "click_id=abc%2D1"));
        List<AdServer.Request> sent = conversions(2);
        assertEquals(2, sent.size());
        assertEquals(1, Host.requestsTo("http://tracker.example:8080/health?type=conv&goal_id=0&event_id={abc-1}").size());
        assertEquals(1, Host.requestsTo("http://tracker.example:8080/health?type=conv&goal_id=71&event_id={abc-1}").size());

        // Each referrer parameter adds its own '&'-separated block.
        AdServer.clear();
        // click_id=abc&sub=x yields %3D{abc} followed by &event_id={x} before the redirect part,
        // in both goals.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "click_id=abc&sub=x"));
        for (AdServer.Request request : conversions(2)) {
            assertTrue(request.url.contains("%3D{abc}&event_id={x}&redirect="));
        }
    }

    @Test
    public void inAppRedirectFetchesItsTransaction() throws Exception {
        // A transaction sends one request, for goal 71, whose event ids come from its parameters
        // as with referrers.
        app.sendBroadcast(new Intent(AdHiveReceiver.IN_APP_REDIRECT_BROADCAST).putExtra("transaction", "tx=T42&sub=x"));
        List<AdServer.Request> sent = conversions(1);
        assertTrue(sent.get(0).url.contains("goal_id=71&event_id="));
        assertTrue(sent.get(0).url.contains("%3D{T42}&event_id={x}&redirect="));

        // Without a transaction nothing is built.
        app.sendBroadcast(new Intent(AdHiveReceiver.IN_APP_REDIRECT_BROADCAST));
        settle();
        assertEquals(1, Host.requestsTo("type=conv").size());
    }

    @Test
    public void storedInstallEventIsSentOnceThenDeleted() throws Exception {
        CacheUtil cache = storeInstallEvent();
        // The stored URL is fetched as it was stored, ending in goal_id=5&pkg=game.
        receivePackage(Intent.ACTION_PACKAGE_ADDED);
        assertTrue(conversions(1).get(0).url.endsWith("goal_id=5&pkg=game"));

        // Deletion may lag the send, so the cache is reopened and checked until the event is gone.
        Host.idleUntil(() -> {
            cache.openCache();
            return cache.getInstallEvent("com.example.game") == null;
        });
        // A replace after deletion finds no event and sends nothing.
        receivePackage(Intent.ACTION_PACKAGE_REPLACED);
        settle();
        assertEquals(1, Host.requestsTo("type=conv").size());
    }

    @Test
    public void withoutNetworkNoBroadcastSendsAnything() throws Exception {
        CacheUtil cache = storeInstallEvent();
        // A null active network makes NetworkUtil report no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receivePackage(Intent.ACTION_PACKAGE_ADDED);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "click_id=abc"));
        app.sendBroadcast(new Intent(AdHiveReceiver.IN_APP_REDIRECT_BROADCAST).putExtra("transaction", "tx=T42"));
        settle();
        assertTrue(AdServer.requests().isEmpty());
        // The stored event is left unchanged.
        assertEquals("http://tracker.example:8080/health?type=conv&goal_id=5&pkg=game", cache.getInstallEvent("com.example.game"));
    }
}
