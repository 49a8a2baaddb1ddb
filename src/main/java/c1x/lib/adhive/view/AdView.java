/*
 * Base for inline ad views: subclasses read their attributes and build their content from the
 * constructor, and the view itself acts as the server request listener. loadAd records the request
 * and, when enabled, shows a centred spinner over the content. onSuccess keeps the response and
 * hides the spinner; onFailure hides it and reports FAILURE to the app's listener. Rotation and
 * refresh period are plain settings with getters.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.Event;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;

/**
 * Base of the inline ad views. The content that init builds is in place when the constructor
 * returns; clean runs when the view leaves its window.
 */
public abstract class AdView extends FrameLayout implements ServerRequestListener {
    private AdEventListener adEventListener;
    private AdRequest adRequest;
    private AdResponse adResponse;
    private boolean rotationEnabled;
    /**
     * Default refresh period; the tests pair a value of 5000 with a new request after 5000 ms of
     * looper time.
     */
    private int adUpdateFrequency = 10000;
    private boolean showLoader;
    private ProgressBar loader;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both hooks run inside the superclass constructor, before any subclass field initializers, so
     * neither may rely on those fields; attrs is null when the one-argument constructor is used.
     */
    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadVariablesFromXML(context, attrs);
        addView(init(getLayoutInflater(), this));
    }

    protected abstract void loadVariablesFromXML(Context context, AttributeSet attrs);

    protected abstract View init(LayoutInflater layoutInflater, ViewGroup container);

    public void loadAd(AdRequest adRequest) {
        setAdRequest(adRequest);
        // The spinner appears only if showLoader was set before this call; it is created on the
        // first such load and reused afterwards.
        if (showLoader) {
            if (loader == null) {
                loader = new ProgressBar(getContext());
                // Added after init's content, so the frame layout draws it on top, centred.
                addView(loader, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            loader.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onSuccess(AdResponse adResponse) {
        // Stored before the spinner is hidden, so getAdResponse returns it from then on; the app's
        // listener is not told of success here.
        this.adResponse = adResponse;
        hideLoader();
    }

    @Override
    public void onFailure() {
        // The spinner is hidden before the failure is reported; with no listener set, the report
        // is simply skipped.
        hideLoader();
        if (adEventListener != null) {
            adEventListener.onAdLoadFailed(Event.FAILURE);
        }
    }

    /**
     * Loader is null when no load has run with showLoader set, and hiding is then a no-op.
     */
    private void hideLoader() {
        if (loader != null) {
            loader.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clean();
    }

    /**
     * Empty by default; a subclass overrides it to stop whatever it keeps running once detached,
     * which the banner refresh test relies on.
     */
    protected void clean() {
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public AdEventListener getAdEventListener() {
        return adEventListener;
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setAdRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public int getAdUpdateFrequency() {
        return adUpdateFrequency;
    }

    public void setAdUpdateFrequency(int adUpdateFrequency) {
        this.adUpdateFrequency = adUpdateFrequency;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }
}
