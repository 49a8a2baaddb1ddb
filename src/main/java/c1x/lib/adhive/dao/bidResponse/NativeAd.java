/*
 * Bid response holder for a native ad, read from the "native" key into this package's Native type.
 */
package c1x.lib.adhive.dao.bidResponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NativeAd {

    @SerializedName("native")
    @Expose
    private Native _native;

    public Native getNative() {
        return _native;
    }

    public void setNative(Native _native) {
        this._native = _native;
    }

}
