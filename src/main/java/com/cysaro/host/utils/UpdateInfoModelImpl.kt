/*
 * Sends two kinds of profile update through BaseModel.request and only logs the results.
 * updateUserInfo forwards params the caller has built. updateThumb first checks that the path
 * names a regular file, then attaches that file under the field name thumb. Each call gets its own
 * LogCallback, which tags log lines with the operation name and maps the four callback outcomes to
 * four messages. The BaseModel receives a Handler on the main looper.
 */
package com.cysaro.host.utils

import android.os.Handler
import android.os.Looper
import cn.pelderix.meetoftuhao.utils.AppLog
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mode.CommonParams
import com.cysaro.host.utils.mode.HttpType
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONObject
import java.io.File

/**
 * 上传观众资料和头像；结果只记日志
 */
class UpdateInfoModelImpl : BaseModel(Handler(Looper.getMainLooper())), IUpdateInfoModel {

    override fun updateUserInfo(params: CommonParams) {
        request(params, LogCallback("updateUserInfo"))
    }

    override fun updateThumb(imgPath: String) {
        val file = File(imgPath)
        // isFile is false for a missing path or a directory, so nothing is sent and no callback
        // runs.
        if (!file.isFile) {
            AppLog.d(TAG, "updateThumb: no file $imgPath")
            return
        }
        val params = CommonParams()
        params.setUrl("spectator/updateSpectatorThumb.do")
        params.setApiType(HttpType.UPDATE_THUMB)
        params.putFile("thumb", file)
        request(params, LogCallback("updateThumb"))
    }

    override fun destroyModel() {
        // The qualified super names BaseModel's implementation explicitly.
        super<BaseModel>.destroyModel()
    }

    /**
     * A nested, not inner, class, so it keeps no reference to the model. TAG resolves to the
     * companion constant.
     */
    private class LogCallback(private val name: String) : IModelCallback<CommonParams> {
        override fun callbackOk(params: CommonParams?, apiType: Int, json: JSONObject?) {
            // With a null json, or a json without result, the message ends in null.
            AppLog.d(TAG, "$name ok: ${json?.opt("result")}")
        }

        override fun callbackError(params: CommonParams?, apiType: Int) {
            AppLog.d(TAG, "$name refused by the server")
        }

        override fun callbackResolveError(params: CommonParams?, apiType: Int) {
            AppLog.d(TAG, "$name: unreadable answer")
        }

        override fun callbackHttpSystemError(params: CommonParams?, apiType: Int) {
            AppLog.d(TAG, "$name: no answer")
        }
    }

    companion object {
        private const val TAG = "UpdateInfoModelImpl"
    }
}
