/*
 * Builds the OpenRTB bid request that AdRequest makes for each view, with a single imp. The
 * constructor reads everything from the Context at once: the package name as the app bundle, the
 * publisher id from AdHiveApplication, the screen size in pixels, and a user read from
 * PreferencesUtil. The nested types are private and are only written out by Gson.
 */
package c1x.lib.adhive.dao.bidRequest;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import c1x.lib.adhive.AdHiveApplication;
import c1x.lib.adhive.util.PreferencesUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * OpenRTB bid request for one impression. Each instance gets a fresh id, and carries what the
 * library knows of the app, the device and the user.
 */
@SuppressWarnings("ALL")
public class BidRequest {

    @SerializedName("id")
    @Expose
    private String id = UUID.randomUUID().toString();
    @SerializedName("imp")
    @Expose
    private List<Imp> imp;
    @SerializedName("app")
    @Expose
    private App app;
    @SerializedName("device")
    @Expose
    private Device device;
    @SerializedName("user")
    @Expose
    private User user;
    /**
     * Always present, built with the defaults of Regs.
     */
    @SerializedName("regs")
    @Expose
    private Regs regs = new Regs();

    public BidRequest(Context context, Imp imp) {
        this.imp = Collections.singletonList(imp);
        this.app = new App(context.getPackageName(), AdHiveApplication.getPubId());
        // Taken from the display metrics at build time, so width and height follow the orientation
        // at that moment.
        this.device = new Device(context.getResources().getDisplayMetrics());
        this.user = new User(new PreferencesUtil(context));
    }

    private static class App {
        @SerializedName("bundle")
        @Expose
        private String bundle;
        @SerializedName("publisher")
        @Expose
        private Publisher publisher;

        App(String bundle, String pubId) {
            this.bundle = bundle;
            this.publisher = new Publisher(pubId);
        }
    }

    private static class Publisher {
        @SerializedName("id")
        @Expose
        private String id;

        Publisher(String id) {
            this.id = id;
        }
    }

    private static class Device {
        @SerializedName("os")
        @Expose
        private String os = "Android";
        @SerializedName("osv")
        @Expose
        private String osv = Build.VERSION.RELEASE;
        @SerializedName("w")
        @Expose
        private Integer w;
        @SerializedName("h")
        @Expose
        private Integer h;

        Device(DisplayMetrics metrics) {
            this.w = metrics.widthPixels;
            this.h = metrics.heightPixels;
        }
    }

    /**
     * Only gender, year of birth and the custom attributes go out; the other stored user values
     * (contact details, name, income) have no place here.
     */
    private static class User {
        /**
         * Keys that are never sent inside ext; every other stored attribute passes through
         * unchanged.
         */
        private static final List<String> STORED_KEYS = Arrays.asList("sdkFirstLaunch", "age",
                "gender", "income", "phoneNumber", "email", "fistName", "lastName");

        @SerializedName("gender")
        @Expose
        private String gender;
        @SerializedName("yob")
        @Expose
        private Integer yob;
        @SerializedName("ext")
        @Expose
        private Map<String, Object> ext;

        User(PreferencesUtil preferences) {
            String storedGender = preferences.getGender();
            // The literal "NONE" means no gender is sent. Any other stored value goes out as its
            // first character, so "FEMALE" becomes "F".
            if (!storedGender.equals("NONE")) {
                gender = storedGender.substring(0, 1);
            }
            int age = preferences.getAge();
            // A negative age leaves yob null, so it is omitted. Otherwise yob is the current year
            // minus the age: age 25 gives the current year minus 25, and age 0 gives the current
            // year.
            if (age >= 0) {
                yob = Calendar.getInstance().get(Calendar.YEAR) - age;
            }
            Map<String, ?> attributes = preferences.getAllAttributes();
            if (attributes != null) {
                // A copy, so removing the stored keys does not touch the map that PreferencesUtil
                // returned.
                Map<String, Object> custom = new HashMap<>(attributes);
                custom.keySet().removeAll(STORED_KEYS);
                // If only stored keys were present, ext stays null and is left out rather than
                // sent as an empty object.
                if (!custom.isEmpty()) {
                    ext = custom;
                }
            }
        }
    }
}
