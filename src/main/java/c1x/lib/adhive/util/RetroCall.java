/*
 * Fetches ads over HTTP with Retrofit, downloads their images, fires the tracking URLs that come
 * back, and sends analytics and conversion events. Each constructor sets one listener or event and
 * points the shared endpoint at one base URL. The public methods only work with their matching
 * constructor, because each reports through the field that constructor sets. An ad fetch runs
 * getOpenRTBAd or getAd, builds an AdResponse on a 200 or 201 reply, then downloads the primary
 * image in getPrimaryBitmap, which reports success and fires impressions. Every call is queued
 * with enqueue, so results come back later through the callbacks rather than as return values.
 */
package c1x.lib.adhive.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import c1x.lib.adhive.dao.AdRequestGSON;
import c1x.lib.adhive.dao.AdResponse;
import c1x.lib.adhive.dao.AdResponseGSON;
import c1x.lib.adhive.dao.CreativeData;
import c1x.lib.adhive.dao.bidRequest.BidRequest;
import c1x.lib.adhive.dao.bidResponse.BidResponse;
import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.dao.interfaces.ConversionEventListener;
import c1x.lib.adhive.dao.interfaces.ServerRequestListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.ResponseBody;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetroCall {
    private final String TAG = "C1X Mobile ADS";
    private final String AD_BASE_URL = "http://engine.adzerk.net";
    private final String OPENRTB_BASE_URL = "http://bidder.example";
    private final String ANALYTICS_BASE_URL = "http://pixel.example";
    /**
     * Replaced by each initRetro call, so every request goes to whatever base URL was set last on
     * this instance.
     */
    private Endpoint endpoint;
    private Context context;
    private ServerRequestListener serverRequestListener;
    private ConversionEventListener conversionEventListener;
    private TrackerEvent trackerEvent;
    private CacheUtil cacheUtil;
    private final NetworkUtil networkUtil;

    /**
     * Only this constructor sets context and serverRequestListener. getOpenRTBAd, getAd and the
     * image downloads report to that listener, so they need an instance built here.
     */
    public RetroCall(Context context, ServerRequestListener serverRequestListener) {
        networkUtil = new NetworkUtil(context);
        this.context = context;
        this.serverRequestListener = serverRequestListener;
        initRetro(OPENRTB_BASE_URL);
    }

    /**
     * Sets trackerEvent, whose name uploadAnalytics adds to each payload. serverRequestListener
     * and conversionEventListener stay null on this instance.
     */
    public RetroCall(Context context, TrackerEvent trackerEvent) {
        networkUtil = new NetworkUtil(context);
        this.trackerEvent = trackerEvent;
        cacheUtil = CacheUtil.getInstance(context);
        initRetro(ANALYTICS_BASE_URL);
    }

    /**
     * Sets the listener that trackEvent reports to. serverRequestListener and trackerEvent stay
     * null on this instance.
     */
    public RetroCall(Context context, ConversionEventListener conversionEventListener) {
        networkUtil = new NetworkUtil(context);
        this.conversionEventListener = conversionEventListener;
        cacheUtil = CacheUtil.getInstance(context);
        initRetro(AD_BASE_URL);
    }

    /**
     * Builds a new Retrofit client on each call. The Gson converter handles both request bodies
     * and responses, and it reads and writes dates with a numeric zone offset such as +0000.
     */
    private void initRetro(String baseUrl) {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        endpoint = retrofit.create(Endpoint.class);
    }

    public void getOpenRTBAd(BidRequest adRequest) {
        if (networkUtil.isNetworkAvailable()) {
            Log.w("Dev Debug", new Gson().toJson(adRequest));
            Call<BidResponse> call = endpoint.getOpenRTBAd(adRequest);
            call.enqueue(new Callback<BidResponse>() {
                @Override
                public void onResponse(Call<BidResponse> call, Response<BidResponse> response) {
                    Log.w(TAG,"Received OpenRTB Response");
                    // Only 200 and 201 count as success. A 204 or a 404, for example, falls to the
                    // else branch and the listener gets onFailure.
                    if (response.code() == 200 || response.code() == 201) {
                        Log.w(TAG,"Response Code : " + response.code());
                        Log.w(TAG,"Response Body : " + response.body());
                        // No success is reported here. The listener hears onSuccess only once
                        // getPrimaryBitmap finishes, whatever the image download's result.
                        AdResponse campaignData = new AdResponse(response.body());
                        getPrimaryBitmap(campaignData);
                    } else {
                        Log.i(TAG, "OpenRTB Ad fetch! Response Code : " + response.code());
                        serverRequestListener.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<BidResponse> call, Throwable t) {

                    Log.i(TAG, "Error in OpenRTB Ad fetch! Exception : " + t);
                    serverRequestListener.onFailure();
                }
            });
        } else {
            Log.i(TAG, "No network");
            serverRequestListener.onFailure();
        }
    }

    public void getAd(AdRequestGSON adRequest) {
        // Repoints the endpoint before the request, and it keeps that base for later calls on this
        // instance, including the image download.
        initRetro(AD_BASE_URL);
        if (networkUtil.isNetworkAvailable()) {

            Call<AdResponseGSON> call = endpoint.getAd(adRequest);
            call.enqueue(new Callback<AdResponseGSON>() {
                @Override
                public void onResponse(Call<AdResponseGSON> call, Response<AdResponseGSON> response) {
                    if (response.code() == 200 || response.code() == 201) {
                        // A 2xx reply that has no decision under this key is treated as an empty
                        // result and reported as a failure.
                        if (response.body().getDecisions().getAzk1138() != null) {
                            AdResponse campaignData = new AdResponse(context, response.body());
                            getPrimaryBitmap(campaignData);
                        } else {
                            Log.i(TAG, "No Ad from Adzerk");
                            serverRequestListener.onFailure();
                        }
                    } else {
                        Log.i(TAG, "Error in Ad fetch! Response Code : " + response.code());
                        serverRequestListener.onFailure();
                    }
                }

                @Override
                public void onFailure(Call<AdResponseGSON> call, Throwable t) {

                    Log.i(TAG, "Error in Ad fetch! Exception : " + t);
                    serverRequestListener.onFailure();
                }
            });

        } else {
            Log.i(TAG, "No network");
            serverRequestListener.onFailure();
        }
    }

    /**
     * Downloads the primary image of an ad that has already been parsed. It calls onSuccess
     * exactly once whether the download succeeds, returns another code or fails, so an ad can
     * reach the listener without its image.
     */
    private void getPrimaryBitmap(final AdResponse campaignData) {
        Call<ResponseBody> call = endpoint.downloadImage(campaignData.getPrimaryImageURL());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 || response.code() == 201) {
                    // decodeStream returns null when the bytes are not a decodable image, so the
                    // primary image can still be null when success is reported.
                    campaignData.setPrimaryImage(BitmapFactory.decodeStream(response.body().byteStream()));
                    // The listener is told first, and the impression, delivery and tracker URLs
                    // are fired after. They are fired only on this 200/201 path, so a failed image
                    // download sends no tracking calls.
                    serverRequestListener.onSuccess(campaignData);
                    if (campaignData.getImpressionURL() != null) {
                        logImpression(campaignData.getImpressionURL());
                    }
                    if (campaignData.getDeliveryURL() != null) {
                        logImpression(campaignData.getDeliveryURL());
                    }
                    if (campaignData.getTrackers() != null) {
                        for (String url : campaignData.getTrackers())
                            logImpression(url);
                    }
                } else {
                    serverRequestListener.onSuccess(campaignData);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                serverRequestListener.onSuccess(campaignData);
            }
        });
    }

    /**
     * Downloads the secondary portrait image of the first creative, then chains to the landscape
     * download if that URL is set. Otherwise it reports success. The chain continues the same way
     * after success, a bad code or a failure, so onSuccess is called exactly once per chain.
     */
    private void getSecondaryPortraitBitmap(final AdResponse campaignData) {
        // The response must carry at least one creative, because get(0) on an empty list throws.
        final CreativeData creativeData = campaignData.getCreatives().get(0);
        Call<ResponseBody> call = endpoint.downloadImage(creativeData.getSecondaryPortImgUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 || response.code() == 201) {
                    creativeData.setSecondaryPortraitImage(BitmapFactory.decodeStream(response.body().byteStream()));
                    if (creativeData.getSecondaryLandImgUrl() != null) {
                        getSecondaryLandscapeBitmap(campaignData);
                    } else {
                        serverRequestListener.onSuccess(campaignData);
                    }
                } else {
                    if (creativeData.getSecondaryLandImgUrl() != null) {
                        getSecondaryLandscapeBitmap(campaignData);
                    } else {
                        serverRequestListener.onSuccess(campaignData);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (creativeData.getSecondaryLandImgUrl() != null) {
                    getSecondaryLandscapeBitmap(campaignData);
                } else {
                    serverRequestListener.onSuccess(campaignData);
                }
            }
        });
    }

    /**
     * Last step of the secondary-image chain. It reports onSuccess whatever the download's result,
     * attaching the landscape image only on 200 or 201.
     */
    private void getSecondaryLandscapeBitmap(final AdResponse campaignData) {
        final CreativeData creativeData = campaignData.getCreatives().get(0);
        Call<ResponseBody> call = endpoint.downloadImage(creativeData.getSecondaryLandImgUrl());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 || response.code() == 201) {
                    creativeData.setSecondaryLandscapeImage(BitmapFactory.decodeStream(response.body().byteStream()));
                    serverRequestListener.onSuccess(campaignData);
                } else {
                    serverRequestListener.onSuccess(campaignData);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                serverRequestListener.onSuccess(campaignData);
            }
        });
    }

    /**
     * Fire-and-forget GET of one tracking URL. The result is only logged and never reaches a
     * listener.
     */
    private void logImpression(String url) {
        Call<ResponseBody> call = endpoint.logImpression(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 || response.code() == 201) {
                    Log.i(TAG, "Impression logged");
                } else {
                    Log.i(TAG, "Impression logging failure!");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i(TAG, "Impression logging failure!");
            }
        });
    }

    /**
     * The unchecked warning comes from putting into the json-simple JSONObject, a raw map.
     */
    @SuppressWarnings("unchecked")
    public void uploadAnalytics(JSONObject jsonObject) {
        if (networkUtil.isNetworkAvailable()) {
            // Writes into the caller's own object and replaces any "event" value already there.
            // trackerEvent is set only by the TrackerEvent constructor.
            jsonObject.put("event", trackerEvent.name());
            Call<ResponseBody> call = endpoint.uploadAnalytics(jsonObject);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Every response code is just logged. Non-2xx replies are not treated as
                    // errors.
                    Log.i(TAG, "Analytics upload! Response Code : " + response.code());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.i(TAG, "Analytics upload failure! Exception : " + t);
                }
            });
        } else {
            Log.i(TAG, "No network");
        }
    }

    /**
     * Reports registrationSuccess on 200 or 201, and registrationFailed on any other code or a
     * transport error. With no network it only logs, so the listener gets no callback at all.
     */
    public void trackEvent(String eventUrl) {
        if (networkUtil.isNetworkAvailable()) {
            Call<ResponseBody> call = endpoint.trackEvent(eventUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.code() == 200 || response.code() == 201) {
                        conversionEventListener.registrationSuccess();
                    } else {
                        conversionEventListener.registrationFailed();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    conversionEventListener.registrationFailed();
                }
            });
        } else {
            Log.i(TAG, "No network");
        }
    }
}
