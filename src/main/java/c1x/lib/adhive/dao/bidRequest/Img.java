/*
 * Gson model of an OpenRTB native image asset request: width, height and image type, all three
 * fixed at construction.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Img {

    @SerializedName("w")
    @Expose
    private Integer w;
    @SerializedName("h")
    @Expose
    private Integer h;
    @SerializedName("type")
    @Expose
    private Integer type;

    public Img(int w, int h, int type) {
        this.w = w;
        this.h = h;
        this.type = type;
    }
}
