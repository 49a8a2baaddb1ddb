/*
 * Native creative whose request field holds the native request as a JSON string rather than a
 * nested object; the constructor serializes a fresh Request, with its default asset list, using
 * Gson.
 */
package c1x.lib.adhive.dao.bidRequest;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class Native {

    @SerializedName("request")
    @Expose
    private String request;

    public Native() {
        this.request = new Gson().toJson(new Request());
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }
}
