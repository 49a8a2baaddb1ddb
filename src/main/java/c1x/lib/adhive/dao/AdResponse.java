/*
 * Turns either answer shape into the flat set of fields that the ad views read. The OpenRTB
 * constructor takes the first bid of the first seat bid and branches on the format named in its
 * ext. The ad engine constructor reads only the decision under azk1138 and fills just the image,
 * click and impression URLs. primaryImage starts null and is filled later through setPrimaryImage.
 */
package c1x.lib.adhive.dao;

import android.content.Context;
import android.graphics.Bitmap;

import c1x.lib.adhive.dao.bidResponse.BannerAd;
import c1x.lib.adhive.dao.bidResponse.BidResponse;
import c1x.lib.adhive.dao.bidResponse.Native;
import c1x.lib.adhive.dao.bidResponse.NativeAd;
import c1x.lib.adhive.dao.enums.ADFormat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as the views show it, read from an OpenRTB bid or an ad engine decision. A native bid's
 * adm is NativeAd JSON, a banner bid's adm is BannerAd JSON or, when it is not JSON, a script; a
 * video bid's adm is VAST markup.
 */
public class AdResponse {
    /**
     * Whether the last banner answer was a script rather than an image.
     */
    public static boolean isScript;

    private ADFormat adFormat;
    private String adm;
    private String redirectURL;
    private String title;
    private String description;
    private String sponser;
    private String price;
    private String callToAction;
    private String primaryImageURL;
    private Bitmap primaryImage;
    private String impressionURL;
    private String deliveryURL;
    private List<String> trackers;
    private final List<CreativeData> creatives = new ArrayList<>();

    public AdResponse(BidResponse bidResponse) {
        // An empty seatbid or bid list throws IndexOutOfBoundsException here, and any later bids
        // are ignored.
        BidResponse.Bid bid = bidResponse.getSeatbid().get(0).getBid().get(0);
        adm = bid.getAdm();
        // Without an ext or a format, adFormat stays null and the bid is read as a banner below.
        if (bid.getExt() != null && bid.getExt().getFormat() != null) {
            adFormat = ADFormat.fromString(bid.getExt().getFormat());
        }
        Gson gson = new Gson();
        // Install and content ads share the native path, so the adm must be JSON holding a native
        // object.
        if (adFormat == ADFormat.INSTALL || adFormat == ADFormat.CONTENT) {
            Native nativeAd = gson.fromJson(adm, NativeAd.class).getNative();
            // Each asset sets at most one field by its id. Ids not listed leave every field
            // untouched, and a later asset with the same id overwrites the earlier value.
            for (Native.Asset asset : nativeAd.getAssets()) {
                // Asset ids are the ones that Native_ asks for.
                switch (asset.getId()) {
                    case 1:
                        title = asset.getTitle().getText();
                        break;
                    case 2:
                        primaryImageURL = asset.getImg().getUrl();
                        break;
                    case 5:
                        sponser = asset.getData().getValue();
                        break;
                    case 6:
                        description = asset.getData().getValue();
                        break;
                    case 8:
                        price = asset.getData().getValue();
                        break;
                    case 10:
                        callToAction = asset.getData().getValue();
                        break;
                }
            }
            // The native JSON must carry a link; the trackers list may be null and is passed on as
            // it is.
            redirectURL = nativeAd.getLink().getUrl();
            trackers = nativeAd.getImptrackers();
        } else if (adFormat != ADFormat.VIDEO) {
            // Leading whitespace is ignored, so "  {..." counts as JSON while "<script>..." sets
            // isScript. The flag is static, so it reflects the most recently parsed banner across
            // all responses.
            isScript = !adm.trim().startsWith("{");
            if (!isScript) {
                BannerAd bannerAd = gson.fromJson(adm, BannerAd.class);
                primaryImageURL = bannerAd.getBanner().getImageUrl();
                redirectURL = bannerAd.getBanner().getClickUrl();
                // Trackers are optional in a banner answer; without them both URLs stay null.
                if (bannerAd.getTrackers() != null) {
                    impressionURL = bannerAd.getTrackers().getImpressionUrl();
                    deliveryURL = bannerAd.getTrackers().getDeliveryUrl();
                }
            }
        }
    }

    public AdResponse(Context context, AdResponseGSON adResponseGSON) {
        // Reads only the decision under azk1138, the div name AdRequestGSON sends, and only the
        // first content's image.
        AdResponseGSON.Decision decision = adResponseGSON.getDecisions().getAzk1138();
        primaryImageURL = decision.getContents().get(0).getData().getImageUrl();
        redirectURL = decision.getClickUrl();
        impressionURL = decision.getImpressionUrl();
    }

    public ADFormat getAdFormat() {
        return adFormat;
    }

    public String getAdm() {
        return adm;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSponser() {
        return sponser;
    }

    public String getPrice() {
        return price;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getPrimaryImageURL() {
        return primaryImageURL;
    }

    public Bitmap getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(Bitmap primaryImage) {
        this.primaryImage = primaryImage;
    }

    public String getImpressionURL() {
        return impressionURL;
    }

    public String getDeliveryURL() {
        return deliveryURL;
    }

    public List<String> getTrackers() {
        return trackers;
    }

    public List<CreativeData> getCreatives() {
        return creatives;
    }
}
