/*
 * Declares user-info model operations, each with an empty default body, so implementers override
 * only those they use.
 */
package com.cysaro.host.utils

import com.cysaro.host.utils.mode.CommonParams

interface IUpdateInfoModel {
    fun updateUserInfo(params: CommonParams) {}
    fun updateThumb(imgPath: String) {}
    fun getLatestDiamonds() {}
    fun destroyModel() {}
}
