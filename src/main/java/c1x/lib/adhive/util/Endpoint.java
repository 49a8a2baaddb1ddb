/*
 * Retrofit interface for the ad server, where POST paths resolve against the client's base URL and
 * carry JSON bodies, while the GET calls take a complete address, so image downloads, impression
 * logging and event tracking share one shape.
 */
package c1x.lib.adhive.util;

import c1x.lib.adhive.dao.AdRequestGSON;
import c1x.lib.adhive.dao.AdResponseGSON;
import c1x.lib.adhive.dao.bidRequest.BidRequest;
import c1x.lib.adhive.dao.bidResponse.BidResponse;

import okhttp3.ResponseBody;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface Endpoint {

    @POST("/api/v2")
    Call<AdResponseGSON> getAd(@Body AdRequestGSON body);

    @POST("/mob")
    Call<ResponseBody> uploadAnalytics(@Body JSONObject jsonObject);

    @GET()
    Call<ResponseBody> downloadImage(@Url String url);

    @GET()
    Call<ResponseBody> logImpression(@Url String url);

    @GET()
    Call<ResponseBody> trackEvent(@Url String url);

    @POST("/rtb/c1exchange")
    Call<BidResponse> getOpenRTBAd(@Body BidRequest body);
}
