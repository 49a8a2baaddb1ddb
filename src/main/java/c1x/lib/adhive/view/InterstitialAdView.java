/*
 * Requests a full-screen interstitial and presents it through AdActivity. loadAd sets the ad size
 * from the current orientation and sends an OpenRTB request with this object as the listener. On
 * success the response is packed into Intent extras, which are only the markup for banner-format
 * ads and otherwise the text fields plus PNG-encoded primary image bytes. AdActivity is then
 * started and onAdLoaded is fired.
 */
package c1x.lib.adhive.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import c1x.lib.adhive.dao.AdRequest;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.enums.ADFormat;
import c1x.lib.adhive.dao.enums.AdSize;
import c1x.lib.adhive.dao.interfaces.AdEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;
import c1x.lib.adhive.util.RetroCall;

import java.io.ByteArrayOutputStream;

public final class InterstitialAdView implements ServerRequestListener {
    private final Context context;
    private AdEventListener adEventListener;

    public InterstitialAdView(Context context) {
        this.context = context;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void loadAd(AdRequest.Builder builder) {
        // Landscape screens ask for _300x250, and portrait or undefined orientation asks for
        // _320x480.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            builder.adSize(AdSize._300x250);
        else
            builder.adSize(AdSize._320x480);
        new RetroCall(context, this).getOpenRTBAd(builder.build().getInterstitialAdRequest(context));
    }

    @Override
    public void onSuccess(AdResponse campaignData) {
        if (campaignData != null) {
            Intent intent = new Intent(context, AdActivity.class);
            // Sent as an ordinal, which AdActivity turns back into a constant by indexing
            // ADFormat.values().
            intent.putExtra("format", campaignData.getAdFormat().ordinal());
            if (campaignData.getAdFormat() == ADFormat.BANNER) {
                intent.putExtra("adm", campaignData.getAdm());
            } else {
                intent.putExtra("redirectURL", campaignData.getRedirectURL());
                intent.putExtra("title", campaignData.getTitle());
                intent.putExtra("description", campaignData.getDescription());
                // The "publisher" key carries the sponsor value, and these key names must match
                // what AdActivity reads.
                intent.putExtra("publisher", campaignData.getSponser());
                intent.putExtra("price", campaignData.getPrice());
                intent.putExtra("callToAction", campaignData.getCallToAction());
                // Bitmaps are sent as bytes and rebuilt with BitmapFactory on the other side. The
                // quality value of 100 is ignored for PNG, which is lossless.
                intent.putExtra("primaryImage", getBitmapAsBytes(campaignData.getPrimaryImage()));
            }
            context.startActivity(intent);
            if (adEventListener != null) {
                // Fired right after the launch request, not once the activity has actually shown.
                adEventListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onFailure() {
    }

    /**
     * A null bitmap becomes an empty array rather than null, so AdActivity still gets the extra
     * and decodes it to a null image.
     */
    private byte[] getBitmapAsBytes(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } else
            return new byte[0];
    }
}
