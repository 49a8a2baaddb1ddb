/*
 * Gson model of an OpenRTB video object. Width and height come from the constructor, and mimes is
 * always the single entry "video/mp4", so only MP4 creatives are asked for.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public class Video {

    @SerializedName("mimes")
    @Expose
    private List<String> mimes = Collections.singletonList("video/mp4");
    @SerializedName("w")
    @Expose
    private Integer w;
    @SerializedName("h")
    @Expose
    private Integer h;

    public Video(int w, int h) {
        this.w = w;
        this.h = h;
    }
}
