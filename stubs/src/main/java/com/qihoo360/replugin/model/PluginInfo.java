// Stand-in for RePlugin's PluginInfo (RePlugin is not available): what an installed plug-in
// archive declares about itself.
package com.qihoo360.replugin.model;

/**
 * Unlike RePlugin's PluginInfo, this one has no getName(); the name appears only in toString().
 */
public class PluginInfo {
    private final String name;
    private final int version;
    private final int highInterfaceApi;
    private final int lowInterfaceApi;

    public PluginInfo(String name, int version, int highInterfaceApi, int lowInterfaceApi) {
        this.name = name;
        this.version = version;
        this.highInterfaceApi = highInterfaceApi;
        this.lowInterfaceApi = lowInterfaceApi;
    }

    public int getVersion() {
        return version;
    }

    public int getHighInterfaceApi() {
        return highInterfaceApi;
    }

    public int getLowInterfaceApi() {
        return lowInterfaceApi;
    }

    @Override
    public String toString() {
        return "PluginInfo{" + name + " " + highInterfaceApi + "." + lowInterfaceApi + "." + version + "}";
    }
}
