/*
 * Gson model of an OpenRTB banner object with only its width and height, which AdRequest fills
 * from the chosen AdSize.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Banner {

    @SerializedName("w")
    @Expose
    private Integer w;
    @SerializedName("h")
    @Expose
    private Integer h;

    public Banner(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
