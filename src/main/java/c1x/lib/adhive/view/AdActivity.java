/*
 * Shows a full-screen interstitial built from the Intent extras that InterstitialAdView writes.
 * The "format" extra picks the branch. For install and content ads, the PNG bytes of the primary
 * image are decoded and, with the text extras, passed to the matching native view, which is placed
 * in the frame container. For banner ads, the orientation is locked and the markup is rendered in
 * the WebView. The close button unlocks the orientation and finishes the activity, and onPause
 * lets both native views release their resources.
 */
package c1x.lib.adhive.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.enums.ADFormat;

public final class AdActivity extends Activity {
    private InterstitialInstallAdView interstitialInstallAdView;
    private InterstitialContentAdView interstitialContentAdView;
    private Bitmap primary, secondary;
    private byte[] byteArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.interstitial_layout);
        findViewById(R.id.interstitial_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Undoes the fixed orientation set in the BANNER branch before the activity
                // closes.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                finish();
            }
        });
        // Both views are built whatever the format, so onPause can call clean on each without null
        // checks.
        interstitialInstallAdView = new InterstitialInstallAdView(this);
        interstitialContentAdView = new InterstitialContentAdView(this);
        WebView webView = findViewById(R.id.interstitial_banner_ad);
        FrameLayout frameLayout = findViewById(R.id.interstitial_layout_container);
        // The extra is an ordinal into ADFormat.values(), so sender and receiver must share the
        // enum order. A missing extra gives 0, the first constant.
        ADFormat format = ADFormat.values()[getIntent().getIntExtra("format", 0)];
        switch (format) {
            case INSTALL:
                byteArray = getIntent().getByteArrayExtra("primaryImage");
                // The byte array extra must be present, because a null array throws on .length. An
                // empty array from the sender makes decodeByteArray return null, so the view gets
                // no primary image.
                primary = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                secondary = null;
                interstitialInstallAdView.loadAd(getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("description"), getIntent().getStringExtra("publisher"),
                        getIntent().getStringExtra("price"), getIntent().getStringExtra("callToAction"), primary,
                        secondary, getIntent().getStringExtra("redirectURL"), getIntent().getStringExtra("videoURL"));
                frameLayout.addView(interstitialInstallAdView.getBaseView());
                break;
            case CONTENT:
                byteArray = getIntent().getByteArrayExtra("primaryImage");
                primary = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                secondary = null;
                interstitialContentAdView.loadAd(getIntent().getStringExtra("title"),
                        getIntent().getStringExtra("description"), getIntent().getStringExtra("publisher"),
                        getIntent().getStringExtra("price"), getIntent().getStringExtra("callToAction"), primary,
                        secondary, getIntent().getStringExtra("redirectURL"), getIntent().getStringExtra("videoURL"));
                frameLayout.addView(interstitialContentAdView.getBaseView());
                break;
            case BANNER:
                // Keep the current orientation while the banner markup is shown
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // The banner path uses only the WebView, so the native-ad container is hidden to
                // leave it the whole screen.
                frameLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                String banner = getIntent().getStringExtra("adm");
                // Wraps the markup in a one-cell full-size table so it is centred both ways on a
                // fixed background colour.
                String data = "<html><body style='background-color: #9E9E9E'><table width=100% height=100% style='margin: 0; padding: 0; text-align: center;'><tr><td style='text-align: center; vertical-align: middle;'>" + banner + "</td></tr></table></body></html>";
                // An http base URL gives the markup an origin, so relative links and scripts in it
                // resolve against that base instead of a bare data page.
                webView.loadDataWithBaseURL("http://localhost/",
                        data, "text/html",
                        "utf-8", null);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called on every pause, not just on finish, so both native views are cleaned even though
        // only one was shown.
        interstitialContentAdView.clean();
        interstitialInstallAdView.clean();
    }
}
