/*
 * Embeds a native ad in an app layout. loadAd sends an OpenRTB request through RetroCall, and this
 * view is the listener for the result. init inflates the ad_app_install layout and binds its
 * children through private setters. onSuccess fills those children from the AdResponse, makes both
 * the whole ad and the call-to-action open the redirect URL, and then reports onAdLoaded.
 * showDetails and hideDetails toggle the call-to-action (and the promo image) after the ad has
 * loaded.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c1x.lib.adhive.R;
import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.util.RetroCall;

public final class NativeAdView extends AdView implements ServerRequestListener {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /* Objects */
    private View baseView;
    private TextView callToAction;
    private ImageView promoImage;
    private ImageView appIcon;
    private TextView header;
    private TextView description;
    private TextView price;
    private TextView publisher;

    /**
     * This view reads no custom XML attributes.
     */
    @Override
    protected void loadVariablesFromXML(Context context, AttributeSet attrs) {
        /* No- Op */
    }

    @Override
    protected View init(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // The layout must be inflated before the lookups below, because they all read baseView.
        // promoImage is not bound here; only the public setPromoImage assigns it.
        setBaseLayout(R.layout.ad_app_install);
        setAppIcon(baseView.findViewById(R.id.app_install_app_icon));
        setHeader(baseView.findViewById(R.id.app_install_headline));
        setPrice(baseView.findViewById(R.id.app_install_price));
        setDescription(baseView.findViewById(R.id.app_install_body));
        setCallToAction(baseView.findViewById(R.id.call_to_action));
        setPublisher(baseView.findViewById(R.id.app_install_publisher));
        return baseView;
    }

    @Override
    public void onSuccess(AdResponse campaignData) {
        // The base handler runs first. A null campaignData then leaves the views untouched and
        // sends no onAdLoaded.
        super.onSuccess(campaignData);
        if (campaignData != null) {
            this.header.setText(campaignData.getTitle());
            this.description.setText(campaignData.getDescription());
            this.publisher.setText(campaignData.getSponser());
            this.callToAction.setText(campaignData.getCallToAction());
            // The price row only applies to app installs. For an INSTALL ad it shows the price;
            // for any other format it is set to GONE so it takes no space.
            if (campaignData.getAdFormat() == ADFormat.INSTALL) {
                this.price.setText(campaignData.getPrice());
                this.price.setVisibility(View.VISIBLE);
            } else this.price.setVisibility(View.GONE);
            // The response's primary image goes into the app icon view.
            this.appIcon.setImageBitmap(campaignData.getPrimaryImage());
            // Tapping anywhere on the ad and tapping the call-to-action both lead to the same
            // redirect.
            this.baseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect();
                }
            });
            this.callToAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    redirect();
                }
            });
            // onAdLoaded is sent only after every view has been filled and the click handlers are
            // in place.
            if (getAdEventListener() != null) getAdEventListener().onAdLoaded();
        }
    }

    @Override
    public void onFailure() {
        super.onFailure();
    }

    /**
     * redirect does nothing when the response has no redirect URL. Otherwise onAdOpened is sent
     * before the browser intent starts.
     */
    private void redirect() {
        if (getAdResponse().getRedirectURL() != null) {
            if (getAdEventListener() != null) getAdEventListener().onAdOpened();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAdResponse().getRedirectURL()));
            // The view's context need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(browserIntent);
        }
    }

    @Override
    public void loadAd(AdRequest adRequest) {
        super.loadAd(adRequest);
        // The request is built by adRequest for native ads, and the reply arrives at this view's
        // onSuccess or onFailure.
        new RetroCall(getContext(), this).getOpenRTBAd(adRequest.getNativeAdRequest(getContext()));
    }

    /**
     * Only the call-to-action is restored here; a promo image hidden by hideDetails stays hidden.
     */
    public void showDetails() {
        callToAction.setVisibility(VISIBLE);
    }

    public void hideDetails() {
        promoImage.setVisibility(GONE);
        callToAction.setVisibility(GONE);
    }

    private void setBaseLayout(int baseViewId) {
        // The layout is inflated with no parent, so it is not attached to any view group here.
        this.baseView = getLayoutInflater().inflate(baseViewId, null);
    }

    private void setAppIcon(ImageView appIcon) {
        this.appIcon = appIcon;
    }

    public void setPromoImage(ImageView promoImage) {
        this.promoImage = promoImage;
    }

    private void setHeader(TextView header) {
        this.header = header;
    }

    private void setPrice(TextView price) {
        this.price = price;
    }

    private void setDescription(TextView description) {
        this.description = description;
    }

    private void setCallToAction(TextView callToAction) {
        this.callToAction = callToAction;
    }

    private void setPublisher(TextView publisher) {
        this.publisher = publisher;
    }
}
