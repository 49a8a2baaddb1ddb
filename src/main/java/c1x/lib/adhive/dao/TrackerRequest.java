package c1x.lib.adhive.dao;

import android.content.Context;

import c1x.lib.adhive.dao.enums.TrackerEvent;
import c1x.lib.adhive.util.RetroCall;

import org.json.simple.JSONObject;

/**
 * What the app-level tracker knows of the current activity: its class, the session time and the
 * device location. It is uploaded as a session event when the session time is set, and as a crash
 * event by AdHiveDefaultExceptionHandler.
 */
@SuppressWarnings("unchecked")
public class TrackerRequest {
    private final Context context;
    private String className;
    private long sessionTime;
    private JSONObject location;

    public TrackerRequest(Context context) {
        this.context = context;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
        upload(TrackerEvent.SESSION);
    }

    public void setLocation(double longitude, double latitude, String street, String city, String zip, String state, String country) {
        location = new JSONObject();
        location.put("longitude", longitude);
        location.put("latitude", latitude);
        location.put("street", street);
        location.put("city", city);
        location.put("zip", zip);
        location.put("state", state);
        location.put("country", country);
    }

    public void upload(TrackerEvent event) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("className", className);
        jsonObject.put("sessionTime", sessionTime);
        jsonObject.put("location", location);
        new RetroCall(context, event).uploadAnalytics(jsonObject);
    }
}
