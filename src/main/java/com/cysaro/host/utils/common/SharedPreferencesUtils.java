/*
 * Static access to named private SharedPreferences files through a stored Application. init must
 * run first, because preferences dereferences sApplication and any get or put before init throws
 * NullPointerException. Each call looks the file up again by name; the platform keeps one instance
 * per name. putString uses apply, so the disk write happens in the background.
 */
package com.cysaro.host.utils.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences
 */
public final class SharedPreferencesUtils {
    private static Application sApplication;

    private SharedPreferencesUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static String getString(String file, String key, String defValue) {
        return preferences(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        preferences(file).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(String file) {
        return sApplication.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
