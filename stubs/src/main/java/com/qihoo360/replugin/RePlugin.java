// Stand-in for the Qihoo360 RePlugin host library (not available): a plain plug-in registry.
// install(path) reads the archive's plugin.properties (package, version, high, low) and records
// the plug-in; activities are started by handing the intent to the context.
package com.qihoo360.replugin;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RePlugin {
    private static final String TAG = "RePlugin";
    private static final Map<String, PluginInfo> installed = new ConcurrentHashMap<>();

    /**
     * RePlugin reads the name and versions from the APK's manifest and persists them; this stub
     * reads plugin.properties and keeps plug-ins only in memory.
     */
    public static PluginInfo install(String path) {
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("plugin.properties");
            if (entry == null) {
                Log.d(TAG, "install: no plugin.properties in " + path);
                return null;
            }
            Properties props = new Properties();
            try (InputStream in = zip.getInputStream(entry)) {
                props.load(in);
            }
            String name = props.getProperty("package", "").trim();
            if (name.isEmpty()) {
                Log.d(TAG, "install: no package in " + path);
                return null;
            }
            PluginInfo info = new PluginInfo(name, Integer.parseInt(props.getProperty("version", "").trim()),
                    Integer.parseInt(props.getProperty("high", "").trim()),
                    Integer.parseInt(props.getProperty("low", "").trim()));
            installed.put(name, info);
            Log.d(TAG, "installed " + info);
            return info;
        } catch (IOException | NumberFormatException e) {
            Log.d(TAG, "install failed for " + path + ": " + e);
            return null;
        }
    }

    public static boolean uninstall(String pluginName) {
        return installed.remove(pluginName) != null;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return installed.containsKey(pluginName);
    }

    public static PluginInfo getPluginInfo(String pluginName) {
        return installed.get(pluginName);
    }

    public static Intent createIntent(String pluginName, String activityClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activityClass));
        return intent;
    }

    /**
     * The intent reaches the context unchanged, so only a component the system itself resolves
     * starts; RePlugin routes plug-in activities through host placeholder activities.
     */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !isPluginInstalled(component.getPackageName())) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "startActivity: " + e);
            return false;
        }
    }
}
