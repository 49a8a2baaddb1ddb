/*
 * Gson model of an OpenRTB bid response, which AdResponse reads through getSeatbid and each seat's
 * getBid. Of each bid, only adm and ext have getters. Fields missing from the JSON stay null,
 * including the lists, which AdResponse indexes without checking.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * OpenRTB bid response. The bid's ext names the ad format (install, content, banner or video)
 * that its adm holds.
 */
public class BidResponse {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("seatbid")
    @Expose
    private List<SeatBid> seatbid;

    public List<SeatBid> getSeatbid() {
        return seatbid;
    }

    public static class SeatBid {
        @SerializedName("bid")
        @Expose
        private List<Bid> bid;

        public List<Bid> getBid() {
            return bid;
        }
    }

    public static class Bid {
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("impid")
        @Expose
        private String impid;
        @SerializedName("price")
        @Expose
        private Double price;
        @SerializedName("adm")
        @Expose
        private String adm;
        @SerializedName("ext")
        @Expose
        private BidExt ext;

        public String getAdm() {
            return adm;
        }

        /**
         * Null when the bid has no ext, and AdResponse then treats the bid as a banner.
         */
        public BidExt getExt() {
            return ext;
        }
    }

    public static class BidExt {
        @SerializedName("format")
        @Expose
        private String format;

        public String getFormat() {
            return format;
        }
    }
}
