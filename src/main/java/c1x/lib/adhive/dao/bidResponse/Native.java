/*
 * Gson model of the native object inside a native adm, which AdResponse walks asset by asset. Each
 * asset carries its id plus whichever of title, img or data the bidder filled. All three share the
 * Value type, so which of Value's getters holds the content depends on the field it came from.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OpenRTB native response: the assets, answered under the ids that the request asked for, the
 * click link and the impression trackers.
 */
public class Native {

    @SerializedName("assets")
    @Expose
    private List<Asset> assets;
    @SerializedName("link")
    @Expose
    private Link link;
    /**
     * May be null when the bidder sends no impression trackers; AdResponse passes it on as it is.
     */
    @SerializedName("imptrackers")
    @Expose
    private List<String> imptrackers;

    public List<Asset> getAssets() {
        return assets;
    }

    public Link getLink() {
        return link;
    }

    public List<String> getImptrackers() {
        return imptrackers;
    }

    public static class Asset {
        @SerializedName("id")
        @Expose
        private int id;
        @SerializedName("title")
        @Expose
        private Value title;
        @SerializedName("img")
        @Expose
        private Value img;
        @SerializedName("data")
        @Expose
        private Value data;

        public int getId() {
            return id;
        }

        public Value getTitle() {
            return title;
        }

        public Value getImg() {
            return img;
        }

        public Value getData() {
            return data;
        }
    }

    /**
     * A title carries text, an image url and a data asset value.
     */
    public static class Value {
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("value")
        @Expose
        private String value;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Link {
        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
