/*
 * Embeddable banner ad view that requests OpenRTB banners and acts as the request listener. XML
 * attributes set the refresh interval, auto refresh and the loading indicator. init inflates a
 * WebView layout for script markup or an ImageView layout for images, based on the static
 * AdResponse.isScript flag. loadAd fires a request once, or posts a self-rescheduling Runnable
 * when rotation is on. onSuccess swaps the layout if the response type changed and then renders
 * it, and a tap on the image opens the redirect URL.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.util.RetroCall;

public final class BannerAdView extends AdView {
    private View mViewHolder;
    private WebView webView;
    private ImageView imageView;
    /**
     * Bound to the thread that builds the view, so the refresh Runnable runs there too.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadVariablesFromXML(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerAdView);
        // Loops only over attributes actually set in XML, so unset ones keep whatever the parent
        // already holds.
        final int N = typedArray.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.BannerAdView_auto_refresh_interval) {
                // The value is used as a postDelayed delay, so it is in milliseconds. The 10000
                // fallback means ten seconds.
                setAdUpdateFrequency(typedArray.getInt(attr, 10000));
            } else if (attr == R.styleable.BannerAdView_auto_refresh) {
                setAdRotationEnabled(typedArray.getBoolean(attr, false));
            } else if (attr == R.styleable.BannerAdView_show_loading_indicator) {
                setShowLoader(typedArray.getBoolean(attr, false));
            }
        }
        // The TypedArray must not be read after recycle.
        typedArray.recycle();
    }

    @Override
    protected View init(LayoutInflater layoutInflater, ViewGroup container) {
        // isScript is static, shared by every banner, and read at inflation time. A layout can go
        // stale until onSuccess checks it again.
        if (AdResponse.isScript) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Inflating with a null root leaves the caller to add the view.
            mViewHolder = layoutInflater.inflate(R.layout.banner_script_layout, null);
            webView = mViewHolder.findViewById(R.id.banner_script_container);
        } else {
            mViewHolder = layoutInflater.inflate(R.layout.banner_layout, null);
            imageView = mViewHolder.findViewById(R.id.banner_image_container);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    redirect();
                }
            });
        }
        return mViewHolder;
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        super.loadAd(adRequest);
        // Cancels any refresh loop already scheduled, so calling loadAd again does not run two
        // loops side by side.
        if (runnable != null)
            handler.removeCallbacks(runnable);
        if (isRotationEnabled()) {
            // Reload the ad repeatedly at the configured update frequency
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Each tick builds a fresh request and a new RetroCall.
                    new RetroCall(getContext(), BannerAdView.this).getOpenRTBAd(adRequest.getBannerAdRequest(getContext()));
                    // Reschedules itself, so the loop runs until loadAd or clean removes it. With
                    // a frequency of 10000, for example, a request goes out every ten seconds.
                    handler.postDelayed(this, getAdUpdateFrequency());
                }
            };

            // The 1 ms delay starts the first request almost at once, on the handler's thread.
            handler.postDelayed(runnable, 1);
        } else
            new RetroCall(getContext(), this).getOpenRTBAd(adRequest.getBannerAdRequest(getContext()));
    }

    @Override
    public void onSuccess(AdResponse campaignData) {
        super.onSuccess(campaignData);
        if (campaignData != null) {
            // The layout follows this answer: the script container for markup, the image container otherwise
            if (AdResponse.isScript == (mViewHolder.findViewById(R.id.banner_script_container) == null)) {
                removeView(mViewHolder);
                addView(init(getLayoutInflater(), this), 0);
            }
            if (getAdEventListener() != null) {
                getAdEventListener().onAdLoaded();
            }
            if (AdResponse.isScript) {
                // Missing markup leaves the WebView showing its previous content.
                if (campaignData.getAdm() != null) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    String data = "<html><body style='margin: 0; padding: 0; text-align: center;'>" + campaignData.getAdm()
                            + "</body></html>";
                    webView.loadDataWithBaseURL("http://localhost/",
                            data, "text/html",
                            "utf-8", null);
                }
            } else {
                if (campaignData.getPrimaryImage() != null) {
                    imageView.setImageBitmap(campaignData.getPrimaryImage());
                }
            }
        }
    }

    /**
     * Does nothing when the ad has no redirect URL. Otherwise it notifies onAdOpened before
     * opening the URL in a viewer activity.
     */
    private void redirect() {
        if (getAdResponse().getRedirectURL() != null) {
            if (getAdEventListener() != null) {
                getAdEventListener().onAdOpened();
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getAdResponse().getRedirectURL()));
            // Needed because the view's context need not be an Activity, and starting an activity
            // from any other context requires a new task.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(browserIntent);
        }
    }

    @Override
    protected void clean() {
        super.clean();
        // Stops the refresh loop so no further requests are posted after cleanup.
        if (runnable != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onFailure() {
        super.onFailure();
    }
}
