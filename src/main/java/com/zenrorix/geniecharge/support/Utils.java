/*
 * Stores and reads string, boolean and int values by key in one private SharedPreferences file.
 * Every call reopens the file through the Context given to the constructor, and every save commits
 * before returning. Keys gathers the key strings for user profile fields.
 */
package com.zenrorix.geniecharge.support;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

    public static final boolean IS_DEBUG = true;
    public static final boolean SHOULD_PRINT_LOG = true;
    private static SharedPreferences preferences;
    /**
     * Every method opens this file by name, so changing it leaves earlier saved values
     * unreachable.
     */
    public static String SharedPref_filename = "Closetheads_Sharedpref";
    static int MODE_PRIVATE = Context.MODE_PRIVATE;
    /**
     * Each call overwrites these, so they carry nothing between calls.
     */
    SharedPreferences.Editor editor;
    SharedPreferences spref;
    Context ctx;

    public Utils(Context c) {
        this.ctx = c;
    }

    public static class Keys {
        public static final String USER_NAME = "name";
        public static final String USER_EMAIL = "email";
        public static final String USER_PROFILE = "profile";
        public static final String USER_GENDER = "gender";
        public static final String USER_ID = "id";
    }

    public void SavePref(String key, String value) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        editor = spref.edit();
        editor.putString(key, value);
        // commit writes synchronously, blocking the calling thread until the file is saved.
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        editor = spref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void SavePrefInt(String key, int value) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        editor = spref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public String LoadPref(String key) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        // A missing key gives an empty string, indistinguishable from a saved empty value.
        return spref.getString(key, "");
    }

    public Boolean LoadPrefBool(String key) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        // A missing key reads as true, not false.
        return spref.getBoolean(key, true);
    }

    public int LoadPrefInt(String key) {
        spref = ctx.getSharedPreferences(SharedPref_filename, MODE_PRIVATE);
        // A missing key reads as 0.
        return spref.getInt(key, 0);
    }


}
