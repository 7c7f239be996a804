/*
 * Asks the server whether a plugin update exists and reports the outcome through the Handler given
 * to the constructor. checkPluginUpdate builds the request; on a good reply it stores the parsed
 * result before posting the success message, and each error callback posts the failure message
 * instead. Read getPluginUpdateData only after the success message arrives, since until then it
 * holds null or the result of an earlier check.
 */
package cn.pelderix.meetoftuhao.module.cysaro.model;

import android.os.Handler;

import cn.pelderix.meetoftuhao.module.base.http.ApiParams;

import com.cysaro.host.utils.common.MessageUtils;
import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdateModel extends BaseModel {
    public PluginUpdateModel(Handler handler) {
        super(handler);
    }

    private PluginUpdateData pluginUpdateData;
    /**
     * Message codes are offset from this base, giving 101301 for success and 101302 for failure.
     */
    private static final int BASE_MSG_WHAT = 101300;

    //检查插件更新路由
    public static final String GET_ACTION = "noss/checkUpdate.do";

    //从服务封装数据成功
    public static final int MSG_GET_DATA_FROM_SERVER_SUCCESS = BASE_MSG_WHAT + 1;
    //从服务封装数据失败
    public static final int MSG_GET_DATA_FROM_SERVER_FAIL  = BASE_MSG_WHAT + 2;


    public void checkPluginUpdate(String appVersion,String pluginVersion,String pluginType){
        ApiParams p = new ApiParams();
        p.put("os", "android");
        p.put("v", appVersion);
        p.put("pv", pluginVersion);
        p.put("pt", pluginType);
        p.setIsUseSession(false);
        p.setUrl(GET_ACTION);
        p.setApiType(100);

        request(p, new IModelCallback<BaseApiParams>() {
            @Override
            public void callbackError(BaseApiParams params, int rspCode) {
                sendMessage(MessageUtils.getMessage(MSG_GET_DATA_FROM_SERVER_FAIL));
            }
            @Override
            public void callbackResolveError(BaseApiParams params, int rspCode) {
                sendMessage(MessageUtils.getMessage(MSG_GET_DATA_FROM_SERVER_FAIL));
            }
            @Override
            public void callbackHttpSystemError(BaseApiParams params, int rspCode) {
                sendMessage(MessageUtils.getMessage(MSG_GET_DATA_FROM_SERVER_FAIL));
            }

            @Override
            public void callbackOk(BaseApiParams params, int rspCode, JSONObject data) throws JSONException {
                // getJSONObject throws JSONException when the reply has no "result" object; in
                // that case pluginUpdateData keeps its old value and this callback posts no
                // message.
                String json=data.getJSONObject("result").toString();
                Gson gson = new Gson();
                pluginUpdateData = gson.fromJson(json, PluginUpdateData.class);
                sendMessage(MessageUtils.getMessage(MSG_GET_DATA_FROM_SERVER_SUCCESS));
            }
        });
    }

    /**
     * Returns the result stored by the last successful callbackOk, or null before any.
     */
    public PluginUpdateData getPluginUpdateData() {
        return pluginUpdateData;
    }
}
