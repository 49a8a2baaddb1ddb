package c1x.lib.adhive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import adserver.AdServer;

import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * What the host app and the network give the library under Robolectric: the ad-server stand-in,
 * a launcher activity, and time for the main looper to run the answers.
 */
public final class Host {

    private Host() {
    }

    /**
     * Starts the ad-server stand-in answering the format, clears its log, and declares the
     * launcher activity that AdHiveApplication looks up.
     */
    public static void start(String format, Class<? extends Activity> launcher) throws IOException, PackageManager.NameNotFoundException {
        AdServer.start();
        AdServer.setFormat(format);
        AdServer.clear();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, launcher);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(name, filter);
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; the ad server saw " + AdServer.requests());
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * The requests that the ad-server stand-in received for URLs containing the part.
     */
    public static List<AdServer.Request> requestsTo(String urlPart) {
        List<AdServer.Request> found = new ArrayList<>();
        for (AdServer.Request request : AdServer.requests()) {
            if (request.url.contains(urlPart)) {
                found.add(request);
            }
        }
        return found;
    }

    /**
     * An app's listener that keeps the events it hears, in order.
     */
    public static final class Events implements AdEventListener {
        public final List<String> heard = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }

        @Override
        public void onAdLoadFailed(Event event) {
            heard.add("failed " + event);
        }

        @Override
        public void onMediationOpened() {
            heard.add("mediation opened");
        }

        @Override
        public void onMediationLoaded() {
            heard.add("mediation loaded");
        }

        @Override
        public void onMediationClosed() {
            heard.add("mediation closed");
        }

        @Override
        public void onMediationLoadFailed(Event event) {
            heard.add("mediation failed " + event);
        }
    }
}
