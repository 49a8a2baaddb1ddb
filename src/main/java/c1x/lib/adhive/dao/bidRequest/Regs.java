/*
 * Regulations block with a single coppa flag, serialized as "coppa" and defaulting to 0 unless
 * set.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Regs {

    @SerializedName("coppa")
    @Expose
    private Integer coppa = 0;


    public Integer getCoppa() {
        return coppa;
    }

    public void setCoppa(Integer coppa) {
        this.coppa = coppa;
    }
}
