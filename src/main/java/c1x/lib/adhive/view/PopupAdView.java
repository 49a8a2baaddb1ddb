/*
 * A full-window dialog that fetches a popup ad and shows it in one of three embedded views:
 * native, video or banner. displayAd forces the 300x250 size and requests the ad. onSuccess picks
 * the child view from the ad format and sizes the window; onFailure falls back to the banner view.
 * The dialog is the event listener of all three children. It shows itself only when a child
 * reports a load, optionally hiding the close button behind a countdown, and it dismisses itself
 * when the ad is opened. Events are passed on to the app's listener, which may be null.
 */
package c1x.lib.adhive.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.util.NetworkUtil;
import c1x.lib.adhive.util.RetroCall;

public final class PopupAdView extends Dialog implements AdEventListener, ServerRequestListener {

    /**
     * Both values are fixed at construction; the single-argument constructor disables the wait
     * entirely.
     */
    private final boolean isWaitBeforeClosable;
    private final long timeout;
    /**
     * The countdown length in milliseconds used when timeout is zero or negative.
     */
    private final long DEFAULT_TIMEOUT = 5000;
    private final Context context;
    private NetworkUtil networkUtil;

    /**
     * These start as the full display size and are recomputed in onSuccess and onFailure before
     * the window is sized.
     */
    private int screenWidth;
    private int screenHeight;
    private CountDownTimer countDownTimer;
    private AdEventListener adEventListener;
    private AdRequest adRequest;
    private LayoutInflater layoutInflater;
    private View mViewHolder;

    private NativeAdView nativeAdView;
    private VideoAdView videoAdView;
    private BannerAdView bannerAdView;
    private ImageButton closeButton;
    private TextView skipWaitTimerText;

    public PopupAdView(Context context) {
        // The translucent, title-less theme lets the app stay visible around the sized window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        isWaitBeforeClosable = false;
        timeout = 0;
        init(context);
    }

    public PopupAdView(Context context, boolean isWaitBeforeClosable, long timeout) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.isWaitBeforeClosable = isWaitBeforeClosable;
        this.timeout = timeout;
        init(context);
    }

    private void init(Context context) {
        networkUtil = new NetworkUtil(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Example: with timeout 0, the timer runs 5000 ms and ticks every 1000 ms. Integer
        // division truncates, so 4999 ms left reads as "Skip Ad in 4 sec.". The callbacks use
        // views that are assigned in initLayout, which runs before the timer can be started.
        countDownTimer = new CountDownTimer(timeout > 0 ? timeout : DEFAULT_TIMEOUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                skipWaitTimerText.setText("Skip Ad in " + millisUntilFinished / 1000 + " sec.");
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the close button becomes visible and the countdown text
                // is hidden.
                closeButton.setVisibility(View.VISIBLE);
                skipWaitTimerText.setVisibility(View.GONE);
            }
        };
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // close button or the dismiss calls in this class.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(initLayout(layoutInflater));
    }

    private View initLayout(LayoutInflater layoutInflater) {
        mViewHolder = layoutInflater.inflate(R.layout.popup_base_layout, null);
        // popup_base_layout must hold these view types under these ids.
        nativeAdView = mViewHolder.findViewById(R.id.popup_native_ad);
        videoAdView = mViewHolder.findViewById(R.id.popup_video_ad);
        bannerAdView = mViewHolder.findViewById(R.id.popup_banner_ad);
        closeButton = mViewHolder.findViewById(R.id.popup_close_button);
        skipWaitTimerText = mViewHolder.findViewById(R.id.popup_dismiss_timer_text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Registering the dialog with each child lets their load and open events drive show, the
        // countdown and dismiss.
        nativeAdView.setAdEventListener(this);
        videoAdView.setAdEventListener(this);
        bannerAdView.setAdEventListener(this);

        videoAdView.setPopup(this);

        return mViewHolder;
    }

    public void displayAd(AdRequest.Builder builder) {
        // Any size set on the builder is overridden, so popup requests always use 300x250.
        builder.adSize(AdSize._300x250);
        adRequest = builder.build();
        // Without a network connection, no request is made. The dialog is dismissed without having
        // been shown, and the listener gets onAdClosed rather than a load failure.
        if (networkUtil.isNetworkAvailable()) {
            new RetroCall(context, this).getOpenRTBAd(adRequest.getPopupAdRequest(context));
        } else {
            dismiss();
            if (adEventListener != null) adEventListener.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        // The dialog appears only once a child reports a load, so a failed fetch never displays
        // it.
        show();
        if (adEventListener != null) adEventListener.onAdLoaded();
        // When a wait is required, the close button stays hidden until the countdown finishes.
        if (isWaitBeforeClosable) {
            closeButton.setVisibility(View.GONE);
            skipWaitTimerText.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

    @Override
    public void onAdOpened() {
        // Opening the ad counts as leaving the popup. The countdown stops, the listener hears
        // opened and then closed, and the dialog is dismissed.
        countDownTimer.cancel();
        if (adEventListener != null) {
            adEventListener.onAdOpened();
            adEventListener.onAdClosed();
        }
        dismiss();
    }

    @Override
    public void onAdClosed() {
        // Passed on to the listener without dismissing the dialog.
        if (adEventListener != null) adEventListener.onAdClosed();
    }

    @Override
    public void onAdLoadFailed(Event errorCode) {
        // Load failures are only passed on. Unlike onMediationLoadFailed, this does not dismiss
        // the dialog or cancel the countdown.
        if (adEventListener != null) adEventListener.onAdLoadFailed(errorCode);
    }

    @Override
    public void onMediationOpened() {
        // Mediation follows the same pattern as onAdOpened: cancel the countdown, report opened
        // then closed, and dismiss.
        countDownTimer.cancel();
        if (adEventListener != null) {
            adEventListener.onMediationOpened();
            adEventListener.onMediationClosed();
        }
        dismiss();
    }

    @Override
    public void onMediationLoaded() {
        show();
        if (adEventListener != null) adEventListener.onMediationLoaded();
        if (isWaitBeforeClosable) {
            closeButton.setVisibility(View.GONE);
            skipWaitTimerText.setVisibility(View.VISIBLE);
            countDownTimer.start();
        }
    }

    @Override
    public void onMediationClosed() {
        if (adEventListener != null) adEventListener.onMediationClosed();
    }

    @Override
    public void onMediationLoadFailed(Event errorCode) {
        // A mediation failure closes the popup as well as reporting the error.
        countDownTimer.cancel();
        if (adEventListener != null) adEventListener.onMediationLoadFailed(errorCode);
        dismiss();
    }

    @Override
    public void onSuccess(AdResponse campaignData) {
        // Portrait uses the full width and half the height; for example, 1080x1920 gives 1080x960.
        // Landscape uses width/2 + width/13 and height/2 + height/3; for example, 1920x1080 gives
        // 960+147 = 1107 by 540+360 = 900.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        } else {
            int aux = context.getResources().getDisplayMetrics().widthPixels;
            screenWidth = aux / 2 + aux / 13;
            aux = context.getResources().getDisplayMetrics().heightPixels;
            screenHeight = aux / 2 + aux / 3;
        }
        // INSTALL and CONTENT both use the native view with its details shown. A format outside
        // these four cases makes no child visible and leaves the window size unchanged.
        if (campaignData.getAdFormat() != null) {
            switch (campaignData.getAdFormat()) {
                case VIDEO:
                    videoAdView.setVisibility(View.VISIBLE);
                    videoAdView.onSuccess(campaignData);
                    getWindow().setLayout(screenWidth, screenHeight);
                    break;
                case INSTALL:
                    nativeAdView.setVisibility(View.VISIBLE);
                    nativeAdView.onSuccess(campaignData);
                    nativeAdView.showDetails();
                    getWindow().setLayout(screenWidth, screenHeight);
                    break;
                case CONTENT:
                    nativeAdView.setVisibility(View.VISIBLE);
                    nativeAdView.onSuccess(campaignData);
                    nativeAdView.showDetails();
                    getWindow().setLayout(screenWidth, screenHeight);
                    break;
                case BANNER:
                    bannerAdView.setVisibility(View.VISIBLE);
                    bannerAdView.onSuccess(campaignData);
                    getWindow().setLayout(screenWidth, screenHeight);
                    break;
            }
        } else {
            // A response with no format is treated as a banner and gets a full-screen window
            // instead of the computed size.
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.onSuccess(campaignData);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onFailure() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        } else {
            int aux = context.getResources().getDisplayMetrics().widthPixels;
            screenWidth = aux / 2 + aux / 13;
            aux = context.getResources().getDisplayMetrics().heightPixels;
            screenHeight = aux / 2 + aux / 3;
        }
        // The banner view receives the request stored by displayAd before its onFailure runs, so
        // displayAd must have been called first.
        bannerAdView.setAdRequest(adRequest);
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.onFailure();
        getWindow().setLayout(screenWidth, screenHeight);
    }

    /**
     * May be left unset or set to null; every relay above checks for null before calling it.
     */
    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }
}
