/*
 * Wraps one private SharedPreferences file that holds string and int settings. The package-private
 * constructor limits creation to this package, and HostCommUtils.init builds the instance it
 * shares.
 */
package com.cysaro.host.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 宿主与插件共用的配置，存于 SharedPreferences
 */
public class Config {
    private final SharedPreferences mPreferences;

    Config(Context context) {
        mPreferences = context.getSharedPreferences("cysaro_host_config", Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after the call already sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
