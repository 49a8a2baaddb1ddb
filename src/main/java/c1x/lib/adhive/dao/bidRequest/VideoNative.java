/*
 * Gson model of the video part of a native asset request; it always carries mimes as the single
 * type "video/mp4".
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public class VideoNative {

    @SerializedName("mimes")
    @Expose
    private List<String> mimes = Collections.singletonList("video/mp4");
}
