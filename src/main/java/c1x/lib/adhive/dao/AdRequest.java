package c1x.lib.adhive.dao;

import android.content.Context;

import c1x.lib.adhive.dao.bidRequest.Banner;
import c1x.lib.adhive.dao.bidRequest.BidRequest;
import c1x.lib.adhive.dao.bidRequest.Imp;
import c1x.lib.adhive.dao.bidRequest.Native;
import c1x.lib.adhive.dao.bidRequest.Video;
import c1x.lib.adhive.dao.enums.AdSize;

/**
 * What an app asks for: an ad size and, for video, the content video the ad plays before. Each
 * get...AdRequest builds a fresh OpenRTB request with one imp for that kind of view; without a
 * size the view's own default is used.
 */
public class AdRequest {
    private static final String IMP_ID = "1";

    private final AdSize adSize;
    private final String contentVideo;

    private AdRequest(Builder builder) {
        this.adSize = builder.adSize;
        this.contentVideo = builder.contentVideo;
    }

    public String getContentVideo() {
        return contentVideo;
    }

    public BidRequest getBannerAdRequest(Context context) {
        return new BidRequest(context, new Imp(IMP_ID, banner(AdSize._320x50), null));
    }

    public BidRequest getNativeAdRequest(Context context) {
        return new BidRequest(context, new Imp(IMP_ID, new Native(), null));
    }

    public BidRequest getVideoAdRequest(Context context) {
        return new BidRequest(context, new Imp(IMP_ID, video(AdSize._640x360), null));
    }

    /**
     * An interstitial may be answered as an install, a content or a banner ad.
     */
    public BidRequest getInterstitialAdRequest(Context context) {
        Imp imp = new Imp(IMP_ID, banner(AdSize._320x480), null);
        imp.setNativeImp(new Native());
        imp.setInstl(1);
        return new BidRequest(context, imp);
    }

    /**
     * A popup may be answered as a native, a video or a banner ad.
     */
    public BidRequest getPopupAdRequest(Context context) {
        Imp imp = new Imp(IMP_ID, banner(AdSize._300x250), null);
        imp.setNativeImp(new Native());
        imp.setVideo(video(AdSize._300x250));
        return new BidRequest(context, imp);
    }

    private Banner banner(AdSize defaultSize) {
        AdSize size = sizeOr(defaultSize);
        return new Banner(size.getWidth(), size.getHeight());
    }

    private Video video(AdSize defaultSize) {
        AdSize size = sizeOr(defaultSize);
        return new Video(size.getWidth(), size.getHeight());
    }

    private AdSize sizeOr(AdSize defaultSize) {
        return adSize != null ? adSize : defaultSize;
    }

    public static class Builder {
        private AdSize adSize;
        private String contentVideo;

        public Builder adSize(AdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder contentVideo(String contentVideo) {
            this.contentVideo = contentVideo;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
