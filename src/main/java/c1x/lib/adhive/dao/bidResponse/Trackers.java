/*
 * Tracking URLs read from a bid response under the camel-case keys impressionUrl and deliveryUrl.
 * Both are plain strings, and each stays null when the response omits it.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Trackers {

    @SerializedName("impressionUrl")
    @Expose
    private String impressionUrl;
    @SerializedName("deliveryUrl")
    @Expose
    private String deliveryUrl;

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getDeliveryUrl() {
        return deliveryUrl;
    }

    public void setDeliveryUrl(String deliveryUrl) {
        this.deliveryUrl = deliveryUrl;
    }

}
