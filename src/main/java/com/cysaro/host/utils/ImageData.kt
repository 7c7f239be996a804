/*
 * Holds one picture's full URL, thumbnail URL and id, read from JSON; missing keys leave empty
 * strings or 0.
 */
package com.cysaro.host.utils

import org.json.JSONObject

class ImageData constructor() {

    var picUrl: String = ""
    var picId: Int = 0
    var thumbUrl: String = ""

    constructor(json: JSONObject): this() {
        setDataFromJson(json)
    }

    fun setDataFromJson(json: JSONObject) {
        picUrl = json.optString("url")
        thumbUrl = json.optString("small_url")
        picId = json.optInt("pic_id")
    }

}
