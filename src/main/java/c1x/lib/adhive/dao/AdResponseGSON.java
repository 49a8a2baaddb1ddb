/*
 * Gson model of the ad engine answer, which AdResponse reads through getDecisions().getAzk1138().
 * The decision sits under a fixed key, so an answer keyed under any other div name leaves
 * getAzk1138 returning null. Every field is set only by deserialization, and an absent field stays
 * null.
 */
package c1x.lib.adhive.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Ad engine response: the decision for each placement, under its div name.
 */
public class AdResponseGSON {

    @SerializedName("decisions")
    @Expose
    private Decisions decisions;

    public Decisions getDecisions() {
        return decisions;
    }

    public static class Decisions {
        @SerializedName("azk1138")
        @Expose
        private Decision azk1138;

        public Decision getAzk1138() {
            return azk1138;
        }
    }

    public static class Decision {
        @SerializedName("clickUrl")
        @Expose
        private String clickUrl;
        @SerializedName("impressionUrl")
        @Expose
        private String impressionUrl;
        /**
         * A list of contents, of which AdResponse reads only the first entry's data imageUrl.
         */
        @SerializedName("contents")
        @Expose
        private List<Content> contents;

        public String getClickUrl() {
            return clickUrl;
        }

        public String getImpressionUrl() {
            return impressionUrl;
        }

        public List<Content> getContents() {
            return contents;
        }
    }

    public static class Content {
        @SerializedName("data")
        @Expose
        private ContentData data;

        public ContentData getData() {
            return data;
        }
    }

    public static class ContentData {
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
