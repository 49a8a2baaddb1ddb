/*
 * Gson model of one asset in an OpenRTB native request: an id and a required flag, plus whichever
 * of title, img, video or data is set. Fields are filled one by one through the setters. Unset
 * fields stay null and Gson leaves them out, so an asset carries only what was set.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Asset {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("required")
    @Expose
    private Integer required;
    @SerializedName("title")
    @Expose
    private Title title;
    @SerializedName("img")
    @Expose
    private Img img;
    @SerializedName("video")
    @Expose
    private VideoNative video;
    @SerializedName("data")
    @Expose
    private Data data;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public void setImg(Img img) {
        this.img = img;
    }

    public void setVideo(VideoNative video) {
        this.video = video;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
