/*
 * Gson model of the banner object inside a banner adm: the image to show and the URL a click
 * opens, each null when absent.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banner {

    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("clickUrl")
    @Expose
    private String clickUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
