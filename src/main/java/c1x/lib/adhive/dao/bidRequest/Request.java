/*
 * Wrapper whose only field, serialized under "native", starts as a new Native_ with its ten
 * default assets; Native turns this into JSON.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Request {
    @SerializedName("native")
    @Expose
    private Native_ _native = new Native_();

    public Native_ getNative() {
        return _native;
    }

    public void setNative(Native_ _native) {
        this._native = _native;
    }

}
