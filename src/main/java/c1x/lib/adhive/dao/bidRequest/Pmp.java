package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * With a null deal id no deal is listed, so Gson writes an empty object.
 */
@SuppressWarnings("ALL")
public class Pmp {

    @SerializedName("deals")
    @Expose
    private List<Deal> deals;

    public Pmp(String dealId) {
        if (dealId != null) {
            deals = Collections.singletonList(new Deal(dealId));
        }
    }

    private static class Deal {
        @SerializedName("id")
        @Expose
        private String id;

        Deal(String id) {
            this.id = id;
        }
    }
}
