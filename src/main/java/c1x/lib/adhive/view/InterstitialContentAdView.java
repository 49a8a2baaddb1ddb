/*
 * Shows an interstitial content ad: text fields, an advertiser logo, a promo image, and a video
 * that plays only when a video URL is given. initView inflates the layout, keeps references to its
 * child views and wires the VideoView listeners. loadAd fills those views, so initView has to have
 * run first. clean stops playback if the video is still running.
 */
package c1x.lib.adhive.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import c1x.lib.adhive.R;

public final class InterstitialContentAdView extends BaseInterstitialView {
    private TextView callToAction;
    private ImageView promoImage;
    private ImageView advertiserLogo;
    private TextView header;
    private TextView description;
    private TextView advertiserName;
    private VideoView videoPlayer;

    InterstitialContentAdView(AdActivity adActivity) {
        super(adActivity);
    }

    @Override
    protected View initView(LayoutInflater layoutInflater) {
        View baseView = layoutInflater.inflate(R.layout.interstitial_content, null);

        callToAction = baseView.findViewById(R.id.interstitial_content_ad_call_to_action);
        promoImage = baseView.findViewById(R.id.interstitial_content_ad_image);
        advertiserLogo = baseView.findViewById(R.id.interstitial_content_ad_logo);
        header = baseView.findViewById(R.id.interstitial_content_ad_headline);
        description = baseView.findViewById(R.id.interstitial_content_ad_body);
        advertiserName = baseView.findViewById(R.id.interstitial_content_ad_advertiser);
        videoPlayer = baseView.findViewById(R.id.interstitial_content_ad_video);

        // Returning false marks the error as not handled, which leaves VideoView's default error
        // handling in effect.
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Once playback ends, the player is removed from the layout so it no longer takes
                // up space.
                videoPlayer.setVisibility(View.GONE);
            }
        });

        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The player becomes fully opaque only after the media is prepared, and playback
                // starts here automatically rather than from loadAd.
                videoPlayer.setAlpha(1.0f);
                videoPlayer.start();
            }
        });
        return baseView;
    }

    @Override
    protected void loadAd(String header, String description, String publisher, String price, String callToAction, Bitmap appIcon, Bitmap promoImage, final String redirectURL, String videoURL) {

        this.header.setText(header);
        this.description.setText(description);
        this.advertiserName.setText(publisher);
        this.callToAction.setText(callToAction);

        // With a null videoURL no URI is set, so onPrepared never fires and nothing plays.
        if (videoURL != null) videoPlayer.setVideoURI(Uri.parse(videoURL));
        advertiserLogo.setImageBitmap(appIcon);
        this.promoImage.setImageBitmap(promoImage);
        // redirectURL is captured by the listener, which is why it is final. A null URL makes the
        // click do nothing. Otherwise the URL opens through ACTION_VIEW and the ad activity is
        // finished, which closes the interstitial.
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

    @Override
    protected void clean() {
        // Only a player that is currently playing is stopped; one that was never started is left
        // as it is.
        if (videoPlayer.isPlaying()) videoPlayer.stopPlayback();
    }
}
