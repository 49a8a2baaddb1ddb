/*
 * Gson-mapped banner ad from a bid response, pairing a Banner creative under "banner" with a
 * Trackers object under "trackers". Either stays null when the JSON lacks that key.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerAd {

    @SerializedName("banner")
    @Expose
    private Banner banner;
    @SerializedName("trackers")
    @Expose
    private Trackers trackers;

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Trackers getTrackers() {
        return trackers;
    }

    public void setTrackers(Trackers trackers) {
        this.trackers = trackers;
    }

}
