/*
 * Gson-mapped impression for an outgoing bid request, holding one creative (banner, video or
 * native) plus a deal wrapper and pricing and display fields. Each of the three constructors sets
 * the id and one creative slot and builds a Pmp from the given deal id. The other two creative
 * slots are left null. Default Gson skips null fields, so only the chosen creative is written. All
 * other fields are changed through plain getters and setters.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Imp {

    @SerializedName("banner")
    @Expose
    private Banner banner;

    @SerializedName("video")
    @Expose
    private Video video;

    @SerializedName("native")
    @Expose
    private Native nativeImp;

    @SerializedName("pmp")
    @Expose
    private Pmp pmp;

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Defaults to an empty string, so Gson writes "" for these string fields until a setter
     * replaces it; a null here would drop the key instead.
     */
    @SerializedName("displaymanager")
    @Expose
    private String displaymanager = "";
    /**
     * instl and secure start at 0 and are written as 0 unless set.
     */
    @SerializedName("instl")
    @Expose
    private Integer instl = 0;
    @SerializedName("tagid")
    @Expose
    private String tagid = "";
    /**
     * No default: bidfloor stays null, and so is left out of the JSON, until setBidfloor is
     * called.
     */
    @SerializedName("bidfloor")
    @Expose
    private Integer bidfloor;
    @SerializedName("bidfloorcur")
    @Expose
    private String bidfloorcur = "";
    @SerializedName("secure")
    @Expose
    private Integer secure = 0;
    @SerializedName("ext")
    @Expose
    private Ext ext;

    /**
     * Banner form; the video and native slots stay null and are therefore not serialized.
     */
    public Imp(String id, Banner banner, String dealId) {
        this.id = id;
        this.banner = banner;
        this.pmp = new Pmp(dealId);
    }

    public Imp(String id, Video video, String dealId) {
        this.id = id;
        this.video = video;
        this.pmp = new Pmp(dealId);
    }

    public Imp(String id, Native nativeImp, String dealId) {
        this.id = id;
        this.nativeImp = nativeImp;
        this.pmp = new Pmp(dealId);
    }


    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public Pmp getPmp() {
        return pmp;
    }

    public void setPmp(Pmp pmp) {
        this.pmp = pmp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplaymanager() {
        return displaymanager;
    }

    public void setDisplaymanager(String displaymanager) {
        this.displaymanager = displaymanager;
    }

    public Integer getInstl() {
        return instl;
    }

    public void setInstl(Integer instl) {
        this.instl = instl;
    }

    public String getTagid() {
        return tagid;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public Integer getBidfloor() {
        return bidfloor;
    }

    public void setBidfloor(Integer bidfloor) {
        this.bidfloor = bidfloor;
    }

    public String getBidfloorcur() {
        return bidfloorcur;
    }

    public void setBidfloorcur(String bidfloorcur) {
        this.bidfloorcur = bidfloorcur;
    }

    public Integer getSecure() {
        return secure;
    }

    public void setSecure(Integer secure) {
        this.secure = secure;
    }


    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Native getNativeImp() {
        return nativeImp;
    }

    public void setNativeImp(Native nativeImp) {
        this.nativeImp = nativeImp;
    }

    public Ext getExt() {
        return ext;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }
}
