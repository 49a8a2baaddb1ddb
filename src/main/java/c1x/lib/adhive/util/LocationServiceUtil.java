package c1x.lib.adhive.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import c1x.lib.adhive.dao.interfaces.LocationRequestListener;

import java.io.IOException;
import java.util.List;

public class LocationServiceUtil {
    private final Context context;
    private final LocationManager locationManager;

    public LocationServiceUtil(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The last known location of the provider, or null when it has none or the app lacks the
     * permission.
     */
    public Location getLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d(getClass().getName(), "No location from " + provider, e);
            return null;
        }
    }

    /**
     * Hands the location to the listener with the address parts that the Geocoder has for it;
     * parts it does not have stay null.
     */
    public void getAddress(Location location, LocationRequestListener listener) {
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.d(getClass().getName(), "No address", e);
        }
        if (address == null) {
            listener.onSuccess(location.getLatitude(), location.getLongitude(), null, null, null, null, null);
        } else {
            listener.onSuccess(location.getLatitude(), location.getLongitude(), address.getAddressLine(0),
                    address.getLocality(), address.getAdminArea(), address.getCountryName(), address.getPostalCode());
        }
    }
}
