/*
 * Shows a video ad by fetching an OpenRTB response through RetroCall, handing its ad markup to the
 * IMA SDK, and pausing or resuming a VastVideoPlayer content video around the ad breaks IMA
 * reports. init inflates the layout and calls initIMA, which must run before requestAds because
 * requestAds uses the factory and loader that initIMA creates. loadAd either fetches once or
 * starts a handler loop that refetches at the rotation frequency. Each successful fetch calls
 * requestAds, and the AdsManager that IMA loads then drives playback through onAdEvent. The host
 * must forward onPause and onResume to this view.
 */
package c1x.lib.adhive.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.util.RetroCall;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public final class VideoAdView extends AdView implements
        AdEvent.AdEventListener, AdErrorEvent.AdErrorListener {

    private final String TAG = "C1X Mobile ADS";
    private View mViewHolder;
    /**
     * Set by onPause and never cleared, so onResume does nothing until at least one pause has
     * happened.
     */
    private boolean isPauseCalled;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * rotation fetches are posted to that thread.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Kept across loadAd calls; a request without a content video leaves the earlier path in
     * place.
     */
    private String contentVideo;


    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private ViewGroup mAdUiContainer;
    /**
     * True between CONTENT_PAUSE_REQUESTED and CONTENT_RESUME_REQUESTED. It decides whether pause
     * and resume go to the AdsManager or to the player, and it makes the progress provider report
     * not ready.
     */
    private boolean mIsAdDisplayed;
    private VastVideoPlayer vastVideoPlayer;
    private boolean isPopup;
    private Dialog dialog;

    public VideoAdView(Context context) {
        super(context);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void loadVariablesFromXML(Context context, AttributeSet attrs) {}

    @Override
    protected View init(LayoutInflater layoutInflater, ViewGroup container) {
        mViewHolder = layoutInflater.inflate(R.layout.video_layout, null);
        vastVideoPlayer = mViewHolder.findViewById(R.id.vast_video_player);
        mAdUiContainer = mViewHolder.findViewById(R.id.video_container);
        // Must come after the player lookup, because initIMA registers a completion listener on
        // vastVideoPlayer.
        initIMA();
        return mViewHolder;
    }

    @Override
    public void loadAd(final AdRequest adRequest) {
        super.loadAd(adRequest);
        if (adRequest.getContentVideo() != null) {
            this.contentVideo = adRequest.getContentVideo();
        }
        // Removing the old runnable keeps at most one rotation loop alive; without this, each
        // loadAd would add another loop fetching at the same frequency.
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (isRotationEnabled()) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable captures adRequest, so every rotation resends the same request.
                    new RetroCall(getContext(), VideoAdView.this)
                            .getOpenRTBAd(adRequest.getVideoAdRequest(getContext()));
                    handler.postDelayed(this, getAdUpdateFrequency());
                }
            };
            // The first fetch fires after 1 ms, and each run then reschedules itself every
            // getAdUpdateFrequency(). clean() or the next loadAd stops the loop.
            handler.postDelayed(runnable, 1);
        } else {
            new RetroCall(getContext(), this)
                    .getOpenRTBAd(adRequest.getVideoAdRequest(getContext()));
        }
    }


    @Override
    public void onSuccess(AdResponse campaignData) {
        super.onSuccess(campaignData);
        // A null response is ignored: no listener call and no IMA request.
        if (campaignData != null) {
            if (getAdEventListener() != null) {
                getAdEventListener().onAdLoaded();
            }
            if (campaignData.getAdm() != null) {
                // The content path is set only when the response has markup, so the player has
                // nothing to play until an ad with markup arrives.
                if (contentVideo != null) {
                    vastVideoPlayer.setVideoPath(contentVideo);
                }
                // The markup is passed as an inline ads response rather than a tag URL. Each
                // success, rotation ones included, issues a fresh IMA request.
                requestAds(campaignData.getAdm());
            }
        }
    }

    @Override
    protected void clean() {
        super.clean();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onFailure() {
        super.onFailure();
    }

    public void initIMA() {
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(getContext());

        // Add listeners for when ads are loaded and for errors.
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {

            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
                // events for ad playback and errors.
                if (mAdsManager != null) {
                    // Destroying the previous manager first stops an older ad from running
                    // alongside the one from a later rotation.
                    mAdsManager.destroy();
                }
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                // Add this view as a listener to AdsManager.
                mAdsManager.addAdErrorListener(VideoAdView.this);
                mAdsManager.addAdEventListener(VideoAdView.this);
                // init leads to a LOADED event, which onAdEvent answers by calling start.
                mAdsManager.init();
            }

        });
        vastVideoPlayer.addVideoCompletedListener(new VastVideoPlayer.OnVideoCompletedListener() {

            @Override
            public void onVideoCompleted() {
                if (mAdsLoader != null) {
                    // Tells IMA the content has ended, so any ads scheduled after the content can
                    // play.
                    mAdsLoader.contentComplete();
                }
            }
        });

    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i(TAG, "Event: " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are ready to be played.
                // AdsManager.start() begins ad playback.
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                // ad is played.
                mIsAdDisplayed = true;
                vastVideoPlayer.pause();
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                // and you should start playing your content.
                mIsAdDisplayed = false;
                vastVideoPlayer.play();
                break;
            // Nulling the manager makes onPause and onResume fall back to the player. The dialog
            // is dismissed only when setPopup was called, and the case then falls through to the
            // empty default.
            case ALL_ADS_COMPLETED:
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                    mAdsManager = null;
                }
                if (isPopup) {
                    dialog.dismiss();
                }
            default:
                break;
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.e(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
        // Any ad error resumes the content, so playback does not stay paused behind a failed ad.
        vastVideoPlayer.play();
    }

    public void onResume() {
        if (isPauseCalled) {
            // Resume goes to the manager only while an ad is on screen; otherwise the content
            // player resumes.
            if (mAdsManager != null && mIsAdDisplayed) {
                mAdsManager.resume();
            } else {
                vastVideoPlayer.play();
            }
        }
    }

    public void onPause() {
        isPauseCalled = true;
        if (mAdsManager != null && mIsAdDisplayed) {
            mAdsManager.pause();
        } else {
            // The player can be null if onPause arrives before init has run.
            if (vastVideoPlayer != null) {
                vastVideoPlayer.pause();
            }
        }
    }

    private void requestAds(String adsResponse) {
        // A new display container is built for each request and bound to video_container, where
        // IMA draws the ad UI.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdUiContainer);

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdsResponse(adsResponse);
        request.setAdDisplayContainer(adDisplayContainer);
        request.setContentProgressProvider(new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Reporting not ready while an ad plays or before the duration is known stops IMA
                // from timing ads against bogus values. For example, a duration of 0 returns
                // VIDEO_TIME_NOT_READY, while position 5000 of 60000 returns a real update.
                if (mIsAdDisplayed || vastVideoPlayer == null
                        || vastVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(
                        vastVideoPlayer.getCurrentPosition(),
                        vastVideoPlayer.getDuration());
            }
        });
        mAdsLoader.requestAds(request);
    }

    /**
     * The dialog is dismissed only on ALL_ADS_COMPLETED, not on errors.
     */
    public void setPopup(Dialog dialog) {
        this.isPopup = true;
        this.dialog = dialog;
    }
}
