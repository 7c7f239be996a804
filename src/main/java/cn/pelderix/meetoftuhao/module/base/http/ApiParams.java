/*
 * Request parameters for plugin APIs, whose setters return ApiParams for chaining and whose
 * session use can be switched off per instance.
 */
package cn.pelderix.meetoftuhao.module.base.http;

import com.cysaro.host.utils.mode.CommonParams;

/**
 * 插件接口参数：链式调用返回本类型，可选择不带宿主 session
 */
public class ApiParams extends CommonParams {
    /**
     * True unless setIsUseSession(false) is called; isUseSession reports this to the base class.
     */
    private boolean mUseSession = true;

    @Override
    public ApiParams setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public ApiParams setApiType(int apiType) {
        super.setApiType(apiType);
        return this;
    }

    @Override
    public ApiParams put(String key, String value) {
        super.put(key, value);
        return this;
    }

    /**
     * Int values are stored as their decimal text.
     */
    public ApiParams put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /**
     * 须在 setUrl 之前调用
     */
    public void setIsUseSession(boolean useSession) {
        mUseSession = useSession;
    }

    @Override
    protected boolean isUseSession() {
        return mUseSession;
    }
}
