/*
 * Robolectric tests that drive the banner, native and video ad views against the local ad server.
 * They check what the views send, through the impression object of each bid request, and what they
 * show, report to the listener, track and refresh. Each test starts the server answering banners
 * and switches formats with AdServer.setFormat where needed. idleFor moves the main looper's clock
 * for refresh and playback timers, while Host.idleUntil polls in real time so network answers can
 * arrive.
 */
package c1x.lib.adhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import adserver.AdServer;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.view.BannerAdView;
import c1x.lib.adhive.view.NativeAdView;
import c1x.lib.adhive.view.VideoAdView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private Activity activity;
    /**
     * Shared by all views in one test; heard keeps callbacks as strings in order, so counts such
     * as size() == 3 include events from earlier views.
     */
    private final Host.Events events = new Host.Events();

    @Before
    public void setUp() throws Exception {
        Host.start("banner", Activity.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Index counts bid requests in arrival order, and only the first impression of each is read.
     */
    private static JsonObject imp(int request) {
        return Host.requestsTo("/rtb/c1exchange").get(request).json().getAsJsonArray("imp").get(0).getAsJsonObject();
    }

    /**
     * Casts, so it throws if the view holds anything but a bitmap drawable.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Moves the main looper's clock forward, running delayed posts that fall due within the span.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerFromXmlShowsImageTracksRefreshesAndStopsWhenDetached() throws Exception {
        // Auto refresh every 5000 and the loading indicator come from XML here, read by
        // loadVariablesFromXML during construction.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.auto_refresh, "true")
                .addAttribute(R.attr.auto_refresh_interval, "5000")
                .addAttribute(R.attr.show_loading_indicator, "true")
                .build();
        BannerAdView banner = new BannerAdView(activity, attrs);
        banner.setAdEventListener(events);
        // Attaching it lets the later removeView trigger onDetachedFromWindow and so clean.
        activity.setContentView(banner);
        banner.loadAd(new AdRequest.Builder().build());
        ProgressBar loader = null;
        // The spinner has no id, so it is found by type among the children.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ProgressBar) loader = (ProgressBar) banner.getChildAt(i);
        }
        assertEquals(View.VISIBLE, loader.getVisibility());

        idleFor(1);
        // Waits for the loaded event and one request to the delivery path; only then is the
        // spinner expected to be hidden.
        Host.idleUntil(() -> events.heard.contains("loaded") && Host.requestsTo("/delivery").size() == 1);
        assertEquals(View.GONE, loader.getVisibility());
        JsonObject bannerImp = imp(0).getAsJsonObject("banner");
        // With no size on the request, the bid asks for 320 by 50, and the shown bitmap has the
        // same size.
        assertEquals(320, bannerImp.get("w").getAsInt());
        assertEquals(50, bannerImp.get("h").getAsInt());
        Bitmap shown = bitmapOf((ImageView) banner.findViewById(R.id.banner_image_container));
        assertEquals(320, shown.getWidth());
        assertEquals(50, shown.getHeight());
        Host.idleUntil(() -> Host.requestsTo("/impression?bid=").size() == 1);

        // A tap reports one opened event and starts a view intent on the bid's click URL.
        banner.findViewById(R.id.banner_image_container).performClick();
        assertEquals(1, Collections.frequency(events.heard, "opened"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http://offers.example/click?bid="));

        // One refresh period on the looper clock produces the second bid request.
        idleFor(5000);
        Host.idleUntil(() -> Host.requestsTo("/rtb/c1exchange").size() == 2);
        ((ViewGroup) banner.getParent()).removeView(banner);
        // Four more periods pass while detached; the real-time sleep gives any stray background
        // request time to reach the server, and the count must stay at two.
        idleFor(20000);
        Thread.sleep(200);
        assertEquals(2, Host.requestsTo("/rtb/c1exchange").size());
    }

    @Test
    public void loadingARefreshingBannerAgainKeepsOneRefreshLoop() throws Exception {
        BannerAdView banner = new BannerAdView(activity);
        banner.setAdRotationEnabled(true);
        banner.setAdUpdateFrequency(5000);
        // Loading twice within one period must not start a second refresh loop; after one further
        // period there must be exactly two bid requests.
        banner.loadAd(new AdRequest.Builder().build());
        banner.loadAd(new AdRequest.Builder().build());
        idleFor(5001);
        Host.idleUntil(() -> Host.requestsTo("/rtb/c1exchange").size() >= 2);
        Thread.sleep(200);
        assertEquals(2, Host.requestsTo("/rtb/c1exchange").size());
    }

    @Test
    public void bannerInCodeShowsScriptMarkupAndReportsNoBid() throws Exception {
        // Script answers reach the web view as markup loaded with a base URL.
        AdServer.setFormat("script");
        BannerAdView banner = new BannerAdView(activity);
        banner.setAdEventListener(events);
        banner.loadAd(new AdRequest.Builder().adSize(c1x.lib.adhive.dao.enums.AdSize._300x250).build());
        Host.idleUntil(() -> events.heard.contains("loaded"));
        WebView webView = banner.findViewById(R.id.banner_script_container);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Script ad 300x250"));

        // Install answers do not suit a banner, so the same view reports a failure; loaded is
        // already in the list, so the wait looks for the failure string.
        AdServer.setFormat("install");
        banner.loadAd(new AdRequest.Builder().build());
        Host.idleUntil(() -> events.heard.contains("failed FAILURE"));
    }

    @Test
    public void nativeAdAsksTenAssetsAndFillsInstallOrContent() throws Exception {
        AdServer.setFormat("install");
        NativeAdView nativeAd = new NativeAdView(activity);
        nativeAd.setAdEventListener(events);
        nativeAd.loadAd(new AdRequest.Builder().build());
        Host.idleUntil(() -> events.heard.contains("loaded"));
        // The native asset request travels as a JSON string inside the impression and is parsed
        // again; it holds ten assets, the last with id 10.
        JsonArray assets = new JsonParser().parse(imp(0).getAsJsonObject("native").get("request").getAsString())
                .getAsJsonObject().getAsJsonObject("native").getAsJsonArray("assets");
        assertEquals(10, assets.size());
        assertEquals(10, assets.get(9).getAsJsonObject().get("id").getAsInt());
        assertEquals("Title of the install ad", ((TextView) nativeAd.findViewById(R.id.app_install_headline)).getText().toString());
        assertEquals("Body of the install ad", ((TextView) nativeAd.findViewById(R.id.app_install_body)).getText().toString());
        assertEquals("Sponsor of the install ad", ((TextView) nativeAd.findViewById(R.id.app_install_publisher)).getText().toString());
        assertEquals("Install", ((TextView) nativeAd.findViewById(R.id.call_to_action)).getText().toString());
        assertEquals("$1.99", ((TextView) nativeAd.findViewById(R.id.app_install_price)).getText().toString());
        // The install icon arrives as a bitmap 50 pixels wide.
        assertEquals(50, bitmapOf((ImageView) nativeAd.findViewById(R.id.app_install_app_icon)).getWidth());
        Host.idleUntil(() -> Host.requestsTo("/imp?bid=").size() == 1);

        nativeAd.findViewById(R.id.call_to_action).performClick();
        // The call to action opens the bid's click URL.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://offers.example/click?bid="));

        AdServer.setFormat("content");
        NativeAdView contentAd = new NativeAdView(activity);
        contentAd.setAdEventListener(events);
        contentAd.loadAd(new AdRequest.Builder().build());
        // Three events: loaded for the install ad, opened from its click, then loaded for the
        // content ad.
        Host.idleUntil(() -> events.heard.size() == 3);
        assertEquals("Read more", ((TextView) contentAd.findViewById(R.id.call_to_action)).getText().toString());
        // Content ads carry no price, so that field is hidden.
        assertEquals(View.GONE, contentAd.findViewById(R.id.app_install_price).getVisibility());
    }

    @Test
    public void videoAdPausesContentRunsAdAndResumesTheRightPlayer() throws Exception {
        AdServer.setFormat("video");
        VideoAdView video = new VideoAdView(activity);
        video.setAdEventListener(events);
        // The content URL comes with the request; the content player gets that path but stays
        // paused while the ad runs.
        video.loadAd(new AdRequest.Builder().contentVideo("http://pixel.example/content.mp4").build());
        Host.idleUntil(() -> events.heard.contains("loaded"));
        // Video impressions ask for a width of 640.
        assertEquals(640, imp(0).getAsJsonObject("video").get("w").getAsInt());
        ShadowVideoView content = shadowOf((android.widget.VideoView) video.findViewById(R.id.vast_video_player));
        assertEquals("http://pixel.example/content.mp4", content.getVideoPath());
        assertEquals(ShadowVideoView.PAUSE, content.getCurrentVideoState());

        // While the ad shows, onPause and onResume act on the ad: its time stands still.
        video.onPause();
        // 20000 ms do not end the paused ad, while 5000 ms after resuming do, and the content
        // starts then.
        idleFor(20000);
        assertEquals(ShadowVideoView.PAUSE, content.getCurrentVideoState());
        video.onResume();
        idleFor(5000);
        assertEquals(ShadowVideoView.START, content.getCurrentVideoState());

        // After the ad, they act on the content.
        video.onPause();
        // Pause and resume now reach the content player directly, with no looper time needed.
        assertEquals(ShadowVideoView.PAUSE, content.getCurrentVideoState());
        video.onResume();
        assertEquals(ShadowVideoView.START, content.getCurrentVideoState());
    }
}
