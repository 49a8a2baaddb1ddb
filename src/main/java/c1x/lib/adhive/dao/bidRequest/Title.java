/*
 * Title spec for a native asset, serialized as "len", with a default of 140 that setLen can
 * replace.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Title {

    @SerializedName("len")
    @Expose
    private Integer len = 140;

    public Integer getLen() {
        return len;
    }

    public void setLen(Integer len) {
        this.len = len;
    }
}
