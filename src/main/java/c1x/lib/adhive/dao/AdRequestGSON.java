/*
 * Gson model of an ad engine request for exactly one placement of one ad type. The constructor
 * fills that single placement. The user key is read from AdHiveApplication.getKey when the object
 * is built, so a key set later is not seen by requests already made.
 */
package c1x.lib.adhive.dao;

import c1x.lib.adhive.AdHiveApplication;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Ad engine request for one placement, answered under its div name azk1138. The user key is the
 * one set through AdHiveApplication.setKey.
 */
public class AdRequestGSON {

    /**
     * An immutable one-element list, so adding further placements would throw
     * UnsupportedOperationException.
     */
    @SerializedName("placements")
    @Expose
    private List<Placement> placements;
    @SerializedName("user")
    @Expose
    private User user = new User();

    public AdRequestGSON(int networkId, int siteId, int adType) {
        this.placements = Collections.singletonList(new Placement(networkId, siteId, adType));
    }

    private static class Placement {
        @SerializedName("divName")
        @Expose
        private String divName = "azk1138";
        @SerializedName("networkId")
        @Expose
        private int networkId;
        @SerializedName("siteId")
        @Expose
        private int siteId;
        @SerializedName("adTypes")
        @Expose
        private List<Integer> adTypes;

        Placement(int networkId, int siteId, int adType) {
            this.networkId = networkId;
            this.siteId = siteId;
            // adTypes is always a one-element list: for example, adType 5 is written as [5].
            this.adTypes = Collections.singletonList(adType);
        }
    }

    private static class User {
        @SerializedName("key")
        @Expose
        private String key = AdHiveApplication.getKey();
    }
}
