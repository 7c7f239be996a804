/*
 * Static wrapper over one private SharedPreferences file named app_prefs. init must run before any
 * getter or setter, since each one dereferences the static field and throws NullPointerException
 * while it is null. Writes use apply, so memory updates at once and disk is written
 * asynchronously. The put overloads pick the typed setter by argument type, for example put(k, 5)
 * stores an int and put(k, 5L) a long.
 */
package frame.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	private static SharedPreferences prefs;

	public static void init(Context context) {
		// The application context keeps the static field from holding an Activity.
		prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public static boolean getFlag(String key) {
		return getBoolean(key, false);
	}

	/**
	 * Reading a key stored under another type, for example getInt on a value saved with putLong,
	 * throws ClassCastException.
	 */
	public static int getInt(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static long getLong(String key, long def) {
		return prefs.getLong(key, def);
	}

	public static String getString(String key, String def) {
		return prefs.getString(key, def);
	}

	public static void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public static void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public static void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static void put(String key, long value) {
		putLong(key, value);
	}

	public static void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public static void put(String key, int value) {
		putInt(key, value);
	}
}
