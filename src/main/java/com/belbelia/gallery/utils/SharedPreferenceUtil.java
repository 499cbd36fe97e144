/*
 * Lazily created singleton over the app's default SharedPreferences, offering typed getters and
 * setters keyed by plain strings.
 */
package com.belbelia.gallery.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtil {


    private static SharedPreferenceUtil instance;
    private Context context;
    private SharedPreferences mSharedPreferences;
    /**
     * One Editor made in the constructor is reused by every put, and each put commits at once, so
     * the write blocks the calling thread.
     */
    private SharedPreferences.Editor mEditor;

    private SharedPreferenceUtil(Context context){
        this.context = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mSharedPreferences.edit();
    }
    
    /**
     * The Context from the first call is kept; later arguments are ignored.
     */
    public static SharedPreferenceUtil getInstance(Context mContext){
        if(instance == null){
            instance = new SharedPreferenceUtil(mContext);
        }
        return instance;
    }

    /**
     * Missing keys yield false, -1 or an empty string respectively, and these cannot be told apart
     * from a stored value equal to that default.
     */
    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return mSharedPreferences.getInt(key, -1);
    }

    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void putString(String key, String value) {
        mEditor.putString(key, value);
        mEditor.commit();
    }
}
