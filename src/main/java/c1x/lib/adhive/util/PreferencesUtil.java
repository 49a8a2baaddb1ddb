/*
 * Keeps SDK state and user profile data in a private SharedPreferences file named
 * "AdHivePreferences". Each setter opens its own editor and ends with apply(), which saves in the
 * background, so a read right after a write sees the new value in memory. Getters supply defaults
 * when a key is absent. The birth date is stored under the key "age" as an MM/dd/yyyy string, and
 * getAge turns that string into a number of years.
 */
package c1x.lib.adhive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class PreferencesUtil {

    private final SharedPreferences sharedPreferences;

    public PreferencesUtil(Context context){
        this.sharedPreferences = context.getSharedPreferences("AdHivePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns true on a fresh install until setFirstLaunchComplete writes false under the same
     * key.
     */
    public boolean isFirstLaunch(){
        return sharedPreferences.getBoolean("sdkFirstLaunch", true);
    }

    public void setFirstLaunchComplete(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("sdkFirstLaunch", false);
        editor.apply();
    }

    /**
     * The type checks are independent, so a value of any other type, such as a Double, or null
     * writes nothing, yet apply() still runs on the empty editor.
     */
    public void setCustomAttribute(String key, Object value){
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(value instanceof Integer){
            editor.putInt(key, (int) value);
        }
        if(value instanceof String){
            editor.putString(key, (String) value);
        }
        if(value instanceof Long){
            editor.putLong(key, (long) value);
        }
        if(value instanceof Boolean){
            editor.putBoolean(key, (boolean) value);
        }
        if(value instanceof Float){
            editor.putFloat(key, (float) value);
        }
        editor.apply();
    }

    /**
     * For example, the fifth of March becomes a string starting "03/05/", and both getDOB and
     * getAge read that string back.
     */
    public void setAge(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("age", sdf.format(date));
        editor.apply();
    }

    /**
     * Until this is called, getGender returns "NONE".
     */
    public void setGender(boolean isMale){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if(isMale)
            editor.putString("gender", "MALE");
        else
            editor.putString("gender", "FEMALE");
        editor.apply();
    }

    public void setIncome(int income){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("income", income);
        editor.apply();
    }

    public void setPhoneNumber(String number){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("phoneNumber", number);
        editor.apply();
    }

    public void setEmail(String email){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("email", email);
        editor.apply();
    }

    /**
     * The first name goes under the key "fistName", which getFirstName reads with the same
     * spelling, so both must change together or stored names are lost.
     */
    public void setName(String firstName, String lastName){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fistName", firstName);
        editor.putString("lastName", lastName);
        editor.apply();
    }

    public String getEmail(){
        return sharedPreferences.getString("email", null);
    }

    public String getFirstName(){
        return sharedPreferences.getString("fistName", null);
    }

    public String getLastName(){
        return sharedPreferences.getString("lastName", null);
    }

    public String getPhoneNumber(){
        return sharedPreferences.getString("phoneNumber", null);
    }

    public String getDOB(){
        return sharedPreferences.getString("age", null);
    }

    /**
     * Only the calendar years are subtracted: for someone born in December of year Y, it returns
     * 30 from January 1 of Y+30, a year too high until the birthday.
     */
    public int getAge(){
        String dateString = sharedPreferences.getString("age", null);
        if(dateString != null){
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date dateSpecified = sdf.parse(dateString);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(dateSpecified.getTime());
                Calendar today = Calendar.getInstance();
                today.setTimeInMillis(System.currentTimeMillis());
                return today.get(Calendar.YEAR) - c.get(Calendar.YEAR);
            }
            catch (Exception e){
                // A stored string that will not parse also yields -1, the same as when no date is
                // stored.
                Log.e("MyApp", "exception", e);
                return -1;
            }
        }
        else
            return -1;
    }

    public String getGender(){
        return sharedPreferences.getString("gender", "NONE");
    }

    public int getIncome(){
        // 0 when no income is stored.
        return sharedPreferences.getInt("income", 0);
    }

    /**
     * Returns null instead of an empty map when nothing is stored, and reads the preferences twice
     * when something is.
     */
    public Map<String, ?> getAllAttributes() {
        if(sharedPreferences.getAll().size()>0)
            return sharedPreferences.getAll();
        else
            return null;
    }
}
