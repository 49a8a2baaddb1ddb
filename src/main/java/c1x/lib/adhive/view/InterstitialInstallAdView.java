/*
 * Shows an interstitial app-install ad with a headline, body, publisher, price, app icon and promo
 * image. initView inflates the layout and stores its child views, and loadAd writes the ad data
 * into them. loadAd therefore needs initView to have run first. This format has no video, so the
 * video URL plays no part and clean has nothing to release.
 */
package c1x.lib.adhive.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c1x.lib.adhive.R;

public final class InterstitialInstallAdView extends BaseInterstitialView {
    private RelativeLayout relativeLayout;
    private TextView header;
    private TextView callToAction;
    private ImageView promoImage;
    private ImageView appIcon;
    private TextView description;
    private TextView price;
    private TextView publisher;

    InterstitialInstallAdView(AdActivity adActivity) {
        super(adActivity);
    }

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        View baseView = layoutInflater.inflate(R.layout.interstitial_app_install, null);

        relativeLayout = baseView.findViewById(R.id.interstitial_native_ad_holder);
        callToAction = baseView.findViewById(R.id.interstitial_install_call_to_action);
        promoImage = baseView.findViewById(R.id.interstitial_install_promo);
        appIcon = baseView.findViewById(R.id.interstitial_install_app_icon);
        header = baseView.findViewById(R.id.interstitial_install_headline);
        price = baseView.findViewById(R.id.interstitial_install_price);
        description = baseView.findViewById(R.id.interstitial_install_body);
        publisher = baseView.findViewById(R.id.interstitial_install_publisher);

        return baseView;
    }

    @Override
    protected void loadAd(String header, String description, String publisher, String price, String callToAction, Bitmap appIcon, Bitmap promoImage, final String redirectURL, String videoUrl) {
        // Every text and image field is set directly from the arguments; a null argument is passed
        // straight to the view setter.
        this.header.setText(header);
        this.description.setText(description);
        this.publisher.setText(publisher);
        this.price.setText(price);
        this.callToAction.setText(callToAction);
        this.appIcon.setImageBitmap(appIcon);
        this.promoImage.setImageBitmap(promoImage);

        // The call-to-action opens redirectURL through ACTION_VIEW and then finishes the ad
        // activity. When redirectURL is null, the click does nothing and the interstitial stays
        // open.
        this.callToAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redirectURL != null) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectURL));
                    getContext().startActivity(browserIntent);
                    getAdActivity().finish();
                }
            }
        });
    }

    /**
     * No media player is held by this view, so there is nothing to stop here.
     */
    @Override
    protected void clean() {

    }
}
