/*
 * Gson model of an OpenRTB native data asset request, carrying only the data type number given at
 * construction.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Data {

    @SerializedName("type")
    @Expose
    private Integer type;

    public Data(int type) {
        this.type = type;
    }
}
