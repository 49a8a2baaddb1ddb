/*
 * Robolectric tests of the full-screen ad forms. Interstitials load in the host activity and start
 * AdActivity; the helper builds that activity from the started intent so its install, content and
 * script layouts can be inspected. Popups are dialogs that show native, video or banner content,
 * size themselves to the display, count down before offering close, and report closure or failure
 * to the listener. Bid requests are checked through the last impression sent to the exchange path.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import adserver.AdServer;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.view.AdActivity;
import c1x.lib.adhive.view.InterstitialAdView;
import c1x.lib.adhive.view.PopupAdView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPopupTest {
    private Activity activity;
    /**
     * One listener per test; the interstitial helper clears it, so later assertions see only the
     * latest ad's events.
     */
    private final Host.Events events = new Host.Events();

    @Before
    public void setUp() throws Exception {
        Host.start("install", Activity.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Loads an interstitial in the given format, waits for loaded, clears the events, and checks
     * that AdActivity was started; it returns that activity built from the same intent, so its
     * views hold the ad.
     */
    private Activity interstitial(String format) throws Exception {
        AdServer.setFormat(format);
        InterstitialAdView interstitial = new InterstitialAdView(activity);
        interstitial.setAdEventListener(events);
        // Interstitial loadAd takes the unbuilt builder.
        interstitial.loadAd(new AdRequest.Builder());
        Host.idleUntil(() -> events.heard.contains("loaded"));
        events.heard.clear();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, started).setup().get();
    }

    /**
     * The last bid request's first impression; requests from earlier loads come before it.
     */
    private static JsonObject lastImp() {
        return Host.requestsTo("/rtb/c1exchange").get(Host.requestsTo("/rtb/c1exchange").size() - 1).json()
                .getAsJsonArray("imp").get(0).getAsJsonObject();
    }

    @Test
    public void interstitialShowsEachFormatInAdActivity() throws Exception {
        Activity install = interstitial("install");
        JsonObject imp = lastImp();
        // Interstitial impressions set instl to 1 and, in portrait, ask for a banner 480 high
        // alongside a native ad.
        assertEquals(1, imp.get("instl").getAsInt());
        assertEquals(480, imp.getAsJsonObject("banner").get("h").getAsInt());
        assertTrue(imp.has("native"));
        assertEquals("Title of the install ad", ((TextView) install.findViewById(R.id.interstitial_install_headline)).getText().toString());
        assertEquals("$1.99", ((TextView) install.findViewById(R.id.interstitial_install_price)).getText().toString());
        // The call to action opens the click URL and finishes the ad activity.
        install.findViewById(R.id.interstitial_install_call_to_action).performClick();
        assertTrue(shadowOf(install).getNextStartedActivity().getDataString().startsWith("http://offers.example/click?bid="));
        assertTrue(install.isFinishing());

        Activity content = interstitial("content");
        assertEquals("Body of the content ad", ((TextView) content.findViewById(R.id.interstitial_content_ad_body)).getText().toString());
        assertEquals("Read more", ((TextView) content.findViewById(R.id.interstitial_content_ad_call_to_action)).getText().toString());
        // Closing finishes the activity as well.
        content.findViewById(R.id.interstitial_close_button).performClick();
        assertTrue(content.isFinishing());

        // Landscape from here on; the next bid asks for a banner 250 high, and the script markup
        // fills a visible web view.
        RuntimeEnvironment.setQualifiers("+land");
        Activity banner = interstitial("script");
        assertEquals(250, lastImp().getAsJsonObject("banner").get("h").getAsInt());
        WebView webView = banner.findViewById(R.id.interstitial_banner_ad);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Script ad 300x250"));
    }

    @Test
    public void popupShowsNativeCountsDownThenCloses() throws Exception {
        // The 3000 sets the countdown that the close button waits for, as the timer checks below
        // show.
        PopupAdView popup = new PopupAdView(activity, true, 3000);
        popup.setAdEventListener(events);
        popup.displayAd(new AdRequest.Builder());
        // displayAd shows the dialog only after the answer arrives, so the test polls isShowing.
        Host.idleUntil(() -> popup.isShowing());
        assertSame(popup, ShadowDialog.getLatestDialog());
        assertEquals(250, lastImp().getAsJsonObject("banner").get("h").getAsInt());
        // Popup impressions ask for a banner 250 high plus native and video.
        assertTrue(lastImp().has("native") && lastImp().has("video"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_native_ad).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.popup_banner_ad).getVisibility());
        assertEquals("Title of the install ad", ((TextView) popup.findViewById(R.id.app_install_headline)).getText().toString());
        WindowManager.LayoutParams size = popup.getWindow().getAttributes();
        // The window spans the full display width and half its height, for example 400 pixels on
        // an 800-pixel-high display.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, size.height);

        TextView timer = popup.findViewById(R.id.popup_dismiss_timer_text);
        View close = popup.findViewById(R.id.popup_close_button);
        shadowOf(Looper.getMainLooper()).idle();
        // Either 2 or 3 seconds may remain, depending on whether a tick ran while idling.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("Skip Ad in [23] sec\\."));
        assertEquals(View.GONE, close.getVisibility());
        // After 3000 ms the timer text is hidden and the close button shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, timer.getVisibility());
        close.performClick();
        assertFalse(popup.isShowing());
        // Closing with the button adds no event; only loaded was heard.
        assertEquals("[loaded]", events.heard.toString());
    }

    @Test
    public void popupShowsVideoOrBannerAndDismissesAfterVideoOrTap() throws Exception {
        AdServer.setFormat("video");
        PopupAdView videoPopup = new PopupAdView(activity, true, 3000);
        videoPopup.setAdEventListener(events);
        videoPopup.displayAd(new AdRequest.Builder());
        Host.idleUntil(() -> videoPopup.isShowing());
        assertEquals(View.VISIBLE, videoPopup.findViewById(R.id.popup_video_ad).getVisibility());
        // The video ends within 5000 ms of looper time and dismisses the popup without a closed
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(videoPopup.isShowing());
        assertEquals("[loaded]", events.heard.toString());
        events.heard.clear();

        AdServer.setFormat("banner");
        // The one-argument popup, given a banner answer, shows the banner section and hides the
        // native one.
        PopupAdView bannerPopup = new PopupAdView(activity);
        bannerPopup.setAdEventListener(events);
        bannerPopup.displayAd(new AdRequest.Builder());
        Host.idleUntil(() -> bannerPopup.isShowing());
        assertEquals(View.VISIBLE, bannerPopup.findViewById(R.id.popup_banner_ad).getVisibility());
        assertEquals(View.GONE, bannerPopup.findViewById(R.id.popup_native_ad).getVisibility());
        // Tapping the banner image reports opened then closed and dismisses the popup.
        bannerPopup.findViewById(R.id.banner_image_container).performClick();
        assertEquals("[loaded, opened, closed]", events.heard.toString());
        assertFalse(bannerPopup.isShowing());
    }

    @Test
    public void popupWithoutNetworkClosesAndFailedLoadFallsBackToBanner() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the second half.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PopupAdView offline = new PopupAdView(activity, true, 3000);
        offline.setAdEventListener(events);
        offline.displayAd(new AdRequest.Builder());
        // Offline, displayAd reports closed at once and sends no request.
        assertEquals("[closed]", events.heard.toString());
        assertTrue(AdServer.requests().isEmpty());

        events.heard.clear();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // An error answer reports one failure and leaves the banner section visible, with the
        // dialog not showing.
        AdServer.setFormat("error");
        PopupAdView failing = new PopupAdView(activity, true, 3000);
        failing.setAdEventListener(events);
        failing.displayAd(new AdRequest.Builder());
        Host.idleUntil(() -> !events.heard.isEmpty());
        assertEquals("[failed FAILURE]", events.heard.toString());
        assertEquals(View.VISIBLE, failing.findViewById(R.id.popup_banner_ad).getVisibility());
        assertFalse(failing.isShowing());
    }
}
