/*
 * Result callback for a plugin install: the installed plugin's info on success, or a bare failure
 * signal.
 */
package cn.pelderix.meetoftuhao.utils;

import com.qihoo360.replugin.model.PluginInfo;

public interface PluginInstallCallback {
    void onInstalled(PluginInfo pluginInfo);

    void onFailed();
}
