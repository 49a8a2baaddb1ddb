/*
 * Drives HostActivity through all four ad kinds in one Robolectric test and prints what each view
 * ended up showing. Each step starts a load, then waits on a condition the view only meets once
 * the answer has been applied, and only after that reads the view. The AdServer.setFormat calls
 * sit between the steps, so moving a step also changes which format it runs under.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.AdServer;

import c1x.lib.adhive.Host;
import c1x.lib.adhive.R;
import c1x.lib.adhive.view.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs HostActivity under Robolectric against the ad-server stand-in and prints what each ad shows:
 * mvn -B test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if root has no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Host.start("banner", HostActivity.class);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        host.loadBanner();
        ImageView bannerImage = host.banner.findViewById(R.id.banner_image_container);
        // getDrawable stays null until the image has been applied, and the getBitmap calls below
        // would fail on null.
        Host.idleUntil(() -> bannerImage.getDrawable() != null);
        BitmapDrawable image = (BitmapDrawable) bannerImage.getDrawable();
        System.out.println("Banner shows an image of " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight()
                + ", click URL " + host.banner.getAdResponse().getRedirectURL());

        AdServer.setFormat("install");
        host.loadNative();
        Host.idleUntil(() -> host.nativeAd.getAdResponse() != null);
        System.out.println("Native ad shows \"" + text(host.nativeAd, R.id.app_install_headline) + "\" / \""
                + text(host.nativeAd, R.id.app_install_body) + "\" by " + text(host.nativeAd, R.id.app_install_publisher)
                + ", price " + text(host.nativeAd, R.id.app_install_price) + ", button " + text(host.nativeAd, R.id.call_to_action));

        host.showInterstitial();
        // The peek leaves the intent queued for the next line to take. Robolectric records started
        // activities instead of launching them, so the AdActivity is built by hand from that
        // intent.
        Host.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity interstitial = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        System.out.println("Interstitial started " + started.getComponent().getClassName() + " showing \""
                + text(interstitial.getWindow().getDecorView(), R.id.interstitial_install_headline) + "\", button "
                + text(interstitial.getWindow().getDecorView(), R.id.interstitial_install_call_to_action));

        // Switched back before the popup so its answer is a banner, which the popup_banner_ad
        // check below expects.
        AdServer.setFormat("banner");
        host.showPopup();
        Host.idleUntil(() -> host.popup.isShowing());
        System.out.println("Popup is showing its banner child: "
                + (host.popup.findViewById(R.id.popup_banner_ad).getVisibility() == View.VISIBLE)
                + ", timer \"" + text(host.popup.getWindow().getDecorView(), R.id.popup_dismiss_timer_text) + "\"");

        System.out.println("The ad-server stand-in received:");
        // Printed last so the list covers the requests of all four steps.
        for (AdServer.Request request : AdServer.requests()) {
            System.out.println("  " + request.method + " " + request.url);
        }
    }
}
