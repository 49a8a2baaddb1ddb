/*
 * Handles broadcasts that feed install attribution. On a package being added or replaced it looks
 * up a cached install event for the package that owns the intent's UID and sends it with
 * RetroCall, deleting the cache entry only after a successful send. On an in-app redirect or a
 * store install referrer it splits the extra into key=value pairs and builds tracker URLs from the
 * values; the store referrer sends two such URLs with different goal ids. Every branch sends
 * nothing when NetworkUtil reports no network.
 */
package c1x.lib.adhive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import c1x.lib.adhive.dao.interfaces.ConversionEventListener;
import c1x.lib.adhive.util.CacheUtil;
import c1x.lib.adhive.util.NetworkUtil;
import c1x.lib.adhive.util.RetroCall;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdHiveReceiver extends BroadcastReceiver {
    private static final String TAG = "AdHive Mobile ADS";

    /**
     * Custom action matched in onReceive; its "transaction" extra is parsed the same way as a
     * store referrer string.
     */
    public final static String IN_APP_REDIRECT_BROADCAST = "c1x.lib.adhive." + "appRedirect";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtil networkUtil = new NetworkUtil(context);
        String action = intent.getAction();

        // Each action is compared with equals on the intent's action, which happens outside any
        // try block, so an intent with no action throws here.
        String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
        String APP_INSTALL_BROADCAST = "android.intent.action.PACKAGE_ADDED";
        String APP_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
        String APP_INSTALL_UPDATED = "android.intent.action.PACKAGE_REPLACED";

        if (action.equals(APP_INSTALL_BROADCAST) || action.equals(APP_INSTALL_UPDATED)) {
            if (networkUtil.isNetworkAvailable()) {
                try {

                    Bundle extras = intent.getExtras();
                    // The first package name for EXTRA_UID is the cache key. A missing extras
                    // bundle or a null package list ends in an exception that the catch below
                    // logs.
                    String[] pids = context.getPackageManager().getPackagesForUid(extras.getInt(Intent.EXTRA_UID));
                    // Kept in a field so the listener callbacks can delete the entry and close the
                    // cache once trackEvent reports back.
                    cacheUtil = CacheUtil.getInstance(context);
                    cacheUtil.openCache();
                    assert pids != null;
                    String installEvent = cacheUtil.getInstallEvent(pids[0]);
                    // Only a cached event is sent, and it is deleted only on success, so a failed
                    // send leaves it cached for a later package broadcast.
                    if (installEvent != null) {
                        new RetroCall(context, new ConversionEventListener() {
                            @Override
                            public void registrationSuccess() {
                                Log.d(getClass().getName(), "Conversion tracked " + installEvent);
                                cacheUtil.deleteInstallEvent(pids[0]);
                                cacheUtil.closeCache();
                            }

                            @Override
                            public void registrationFailed() {
                                cacheUtil.closeCache();
                            }

                        }).trackEvent(installEvent);
                    }
                } catch (Exception e) {
                    Log.e("MyApp", "exception", e);
                }
            }

        } else if (action.equals(IN_APP_REDIRECT_BROADCAST)) {
            if (networkUtil.isNetworkAvailable()) {
                Bundle extras = intent.getExtras();
                String referrer = null;

                try {
                    if (extras != null) {
                        referrer = extras.getString("transaction");
                        Log.d(TAG, "transaction: " + referrer);
                    }

                    if (referrer != null) {
                        // Each '&'-separated pair adds one event_id and one redirect part built
                        // from its URL-decoded value, e.g. "transaction=abc%20d" yields
                        // event_id={abc d}. Several pairs repeat both parameters once per pair. A
                        // pair without '=' makes paramSect[1] throw; the catch below logs it and
                        // nothing is sent.
                        String[] params = referrer.split("&");
                        StringBuilder sb = new StringBuilder();
                        sb.append("http://tracker.example:8080/health?")
                                .append("type=conv")
                                .append("&").append("goal_id=71");

                        for (String param : params) {
                            String[] paramSect = param.split("=");  // Split query parameter into label and value by equal sign
                            // Write event_id value, '&'-separated from what comes before
                            sb.append("&event_id=").append("{").append(URLDecoder.decode(paramSect[1], "UTF-8")).append("}");
                            Log.d(TAG, "key: " + paramSect[0] + " , value: " + paramSect[1]);
                            // The redirect value is stored percent-encoded, while the transaction
                            // id after it is appended as decoded text in braces.
                            sb.append("&redirect=http%3A%2F%2Foffers.example%2Faff_goal%3Fa%3Dlsr%26goal_id%3D71%26");
                            sb.append("transaction_id%3D").append("{" + URLDecoder.decode(paramSect[1], "UTF-8") + "}");
                        }
                        Log.d(TAG, "Install Event URL: " + sb.toString());
                        // The outcome is only logged; on failure nothing is retried or cached.
                        new RetroCall(context, new ConversionEventListener() {
                            @Override
                            public void registrationSuccess() {
                                Log.d(TAG, "Install event logged.");
                            }

                            @Override
                            public void registrationFailed() {
                                Log.e(TAG, "Unexpected error caught in INSTALL_REFERRER intent receiver. Install event will not be sent.");
                            }

                        }).trackEvent(sb.toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error caught in INSTALL_REFERRER intent receiver. Install event will not be sent.", e);
                }
            } else {
                Log.e(TAG, "No network for INSTALL_REFERRER intent receiver. Install event will not be sent.");
            }
        } else if (action.equals(CONNECTIVITY_CHANGE)) {
            if (networkUtil.isNetworkAvailable()) {
            }

        } else if (action.equals(APP_INSTALL_REFERRER)) {
            if (networkUtil.isNetworkAvailable()) {
                Bundle extras = intent.getExtras();
                String referrer = null;

                try {
                    if (extras != null) {
                        referrer = extras.getString("referrer");
                        Log.d(TAG, "referrer: " + referrer);
                    }

                    if (referrer != null) {
                        // The same pairs are parsed twice: sb uses goal id 0 with one redirect
                        // prefix, and sb2 uses goal id 71 with the redirect prefix of the in-app
                        // branch.
                        String[] params = referrer.split("&");
                        StringBuilder sb = new StringBuilder();
                        sb.append("http://tracker.example:8080/health?")
                                .append("type=conv")
                                .append("&").append("goal_id=0");

                        for (String param : params) {
                            String[] paramSect = param.split("=");  // Split query parameter into label and value by equal sign
                            // Write event_id value, '&'-separated from what comes before
                            sb.append("&event_id=").append("{" + URLDecoder.decode(paramSect[1], "UTF-8") + "}");
                            Log.d(TAG, "key: " + paramSect[0] + " , value: " + paramSect[1]);
                            sb.append("&redirect=http%3A%2F%2Foffers.example%2Faff_lsr%3Foffer_id%3D439%26");
                            sb.append("transaction_id%3D").append("{" + URLDecoder.decode(paramSect[1], "UTF-8") + "}");
                        }

                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("http://tracker.example:8080/health?")
                                .append("type=conv")
                                .append("&").append("goal_id=71");

                        for (String param : params) {
                            String[] paramSect = param.split("=");  // Split query parameter into label and value by equal sign
                            // Write event_id value, '&'-separated from what comes before
                            sb2.append("&event_id=").append("{" + URLDecoder.decode(paramSect[1], "UTF-8") + "}");
                            Log.d(TAG, "key: " + paramSect[0] + " , value: " + paramSect[1]);
                            sb2.append("&redirect=http%3A%2F%2Foffers.example%2Faff_goal%3Fa%3Dlsr%26goal_id%3D71%26");
                            sb2.append("transaction_id%3D").append("{" + URLDecoder.decode(paramSect[1], "UTF-8") + "}");
                        }


                        Log.d(TAG, "Install Event URL: " + sb.toString());
                        // The two requests start independently and log the same messages, so the
                        // log does not show which one succeeded or failed.
                        new RetroCall(context, new ConversionEventListener() {
                            @Override
                            public void registrationSuccess() {
                                Log.d(TAG, "Install event logged.");
                            }

                            @Override
                            public void registrationFailed() {
                                Log.e(TAG, "Unexpected error caught in INSTALL_REFERRER intent receiver. Install event will not be sent.");
                            }

                        }).trackEvent(sb.toString());


                        new RetroCall(context, new ConversionEventListener() {
                            @Override
                            public void registrationSuccess() {
                                Log.d(TAG, "Install event logged.");
                            }

                            @Override
                            public void registrationFailed() {
                                Log.e(TAG, "Unexpected error caught in INSTALL_REFERRER intent receiver. Install event will not be sent.");
                            }

                        }).trackEvent(sb2.toString());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unexpected error caught in INSTALL_REFERRER intent receiver. Install event will not be sent.", e);
                }
            } else {
                Log.e(TAG, "No network for INSTALL_REFERRER intent receiver. Install event will not be sent.");
            }
        }
    }

    /**
     * Assigned only in the package added or replaced branch and used by that branch's listener.
     */
    private CacheUtil cacheUtil;

    private String getDeviceId(Context context) {
        // Returns the MD5 of the ANDROID_ID setting as 32 uppercase hex characters, or an empty
        // string when md5 returns one.
        return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
    }

    /**
     * Each digest byte is masked with 0xFF to drop sign extension, then left-padded to two hex
     * digits, e.g. byte 0x0A becomes "0a" and byte -1 becomes "ff". getBytes uses the platform
     * default charset.
     */
    private String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte hashByte : hash) {
                String h = Integer.toHexString(0xFF & hashByte);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The failure is logged and the method falls through to return an empty string.
            Log.e("MyApp", "exception", e);
        }
        return "";
    }
}
