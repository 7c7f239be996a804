/*
 * Request parameters whose setUrl turns a relative path into a full https URL on the configured
 * server and adds the shared client parameters to the params map.
 */
package com.cysaro.host.utils.mode;

import android.text.TextUtils;
import android.util.Log;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.mvp.model.BaseApiParams;

public abstract class YxApiParams extends BaseApiParams {
    private boolean mIsAdd = true;

    @Override
    public BaseApiParams setUrl(String url) {
        StringBuffer urlsb = new StringBuffer();
        urlsb.append("https://");
        urlsb.append(HostCommUtils.getInstance().getmServerHost());
        String file = HostCommUtils.getInstance().getmServerFile();
        if (!TextUtils.isEmpty(file)) {
            urlsb.append("/" + file);
        }
        urlsb.append("/api/");
        urlsb.append(HostCommUtils.getInstance().getmServerVersion());
        urlsb.append("/");
        urlsb.append(url);
        Log.d("dev", urlsb.toString());
        // Subclasses that return false from isUseSession send no ss parameter.
        if (isUseSession()) {
            getParamsMap().put("ss", HostCommUtils.getInstance().getSession());// 宿主session
        }
        getParamsMap().put("platform", "1");
        getParamsMap().put("version", HostCommUtils.getInstance().getSpConfig().getString("host_version", ""));
        getParamsMap().put("pluginVersion", HostCommUtils.getInstance().getSpConfig().getString("plugin_version", ""));
        getParamsMap().put("product", "1");
        getParamsMap().put("channel", HostCommUtils.getInstance().getAPKChannel());
        return super.setUrl(urlsb.toString());
    }

    /**
     * Hands the URL to the base class unchanged, without the host assembly and shared parameters
     * that setUrl adds here.
     */
    @Override
    public BaseApiParams setCustomUrl(String url) {
        return super.setCustomUrl(url);
    }

    @Override
    public YxApiParams setParseName(String value) {
        super.setParseName(value);
        return this;
    }

    /**
     * Same as setParseName, returning YxApiParams so chained calls keep this type.
     */
    public YxApiParams setNameOfParse(String value) {
        super.setParseName(value);
        return this;
    }

    protected boolean isUseGeneralParam() {
        return true;
    }
    protected boolean isUseSession() {
        return true;
    }
}
