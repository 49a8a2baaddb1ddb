/*
 * Builds a vertical layout with a banner view and a native view in onCreate, and gives one method
 * per ad kind for HostAppExample to call. onCreate must run before loadBanner or loadNative,
 * because those two views only exist after it. The interstitial and popup views are made fresh on
 * each call, and the popup is kept in a field so the test can inspect it.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.view.BannerAdView;
import c1x.lib.adhive.view.InterstitialAdView;
import c1x.lib.adhive.view.NativeAdView;
import c1x.lib.adhive.view.PopupAdView;

/**
 * The host app's part: an activity that places a banner and a native ad and asks for each kind of
 * ad the library offers.
 */
public class HostActivity extends Activity {
    BannerAdView banner;
    NativeAdView nativeAd;
    PopupAdView popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        banner = new BannerAdView(this);
        nativeAd = new NativeAdView(this);
        layout.addView(banner);
        layout.addView(nativeAd);
        setContentView(layout);
    }

    void loadBanner() {
        banner.loadAd(new AdRequest.Builder().build());
    }

    void loadNative() {
        nativeAd.loadAd(new AdRequest.Builder().build());
    }

    void showInterstitial() {
        new InterstitialAdView(this).loadAd(new AdRequest.Builder());
    }

    void showPopup() {
        popup = new PopupAdView(this, true, 3000);
        popup.displayAd(new AdRequest.Builder());
    }
}
