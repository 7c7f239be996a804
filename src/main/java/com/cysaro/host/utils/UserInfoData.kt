/*
 * Keeps one user's profile in mutable fields with empty defaults. setDataFromJson (also called by
 * the JSON constructor) fills the fields from a JSONObject, and getJsonObjectFromData builds a new
 * JSONObject from them. Scalar keys map one to one in both directions. The pics and video arrays
 * become lists of ImageData and are written back only when they are non-empty. One instance can be
 * refilled: parsing a second object overwrites every scalar, but leaves a list as it was when its
 * key is absent or null.
 */
package com.cysaro.host.utils

import cn.pelderix.meetoftuhao.utils.AppLog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one user's profile. setDataFromJson and getJsonObjctFromData use the same keys, so a
 * profile can be parsed, written out and parsed again.
 */
class UserInfoData {

    constructor()

    /**
     * Property initializers run before this body, so every field has its default before
     * setDataFromJson overwrites it.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        setDataFromJson(json)
    }

    @Throws(JSONException::class)
    fun setDataFromJson(json: JSONObject) {


        // The opt getters do not throw for missing keys: an absent string becomes empty and an
        // absent number becomes 0 (0L for birthday), so a sparse object still yields a full
        // profile.
        avatar.picUrl   = json.optString("avatar")
        avatar.thumbUrl = json.optString("mini_avatar")

        distance = json.optInt("distance")
        sign = json.optString("signature")
        sex = json.optInt("sex")

        followsCount = json.optInt("follows")
        weight = json.optInt("weight")

        relationship = json.optInt("emotional_state" , 0 )

        fansCount = json.optInt("fans")

        onLineTime = json.optString("online_time")
        constellation = json.optString("constellation")

        personality = json.optInt("temperament")
        nickName = json.optString("nickname")
        userId   = json.optString("id")
        job      = json.optString("job")
        age      = json.optInt("age")
        height   = json.optInt("height")
        hobby    = json.optString("hobby")

        birth = json.optLong("birthday")
        place = json.optString("places")

        isFollow = json.optInt("isFollow")
        liveId   = json.optString("live_id")
        rcId     = json.optString("ry_id")


        // isNull is true both for a missing key and for an explicit JSON null, so in either case
        // the previous list is kept rather than cleared; getJSONArray throws JSONException if the
        // value is present but is not an array.
        if (!json.isNull("pics")) {
            val arr = json.getJSONArray("pics")
            pics.clear()
            if (arr.length() > 0) {
                var i = 0
                val len = arr.length()
                while (i < len) {
                    // Each element must be a JSON object, and the ImageData constructor reads its
                    // fields.
                    pics.add(ImageData(arr.getJSONObject(i)))
                    i++
                }
            }
        }

        if (!json.isNull("video")) {
            val arr = json.getJSONArray("video")
            videos.clear()
            if (arr.length() > 0) {
                var i = 0
                val len = arr.length()
                while (i < len) {
                    // Videos reuse ImageData: id goes into picId, first_frame into thumbUrl and
                    // url into picUrl, the same three keys the writer below emits.
                    val pic = ImageData()
                    pic.picId = arr.getJSONObject(i).optInt("id")
                    pic.thumbUrl = arr.getJSONObject(i).optString("first_frame")
                    pic.picUrl = arr.getJSONObject(i).optString("url")
                    videos.add(pic)
                    i++
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun getJsonObjctFromData():JSONObject{
        val userJson = JSONObject()
        userJson.put("mini_avatar"     , avatar.thumbUrl)
        userJson.put("distance"        , distance)
        userJson.put("signature"       , sign)
        userJson.put("sex"             , sex)
        userJson.put("follows"         , followsCount)
        userJson.put("weight"          , weight)
        userJson.put("avatar"          , avatar.picUrl)
        userJson.put("emotional_state" , relationship)

        userJson.put("fans"            , fansCount)
        userJson.put("places"          , place)
        userJson.put("birthday"        , birth)
        userJson.put("constellation"   , constellation)
        userJson.put("online_time"     , onLineTime)
        userJson.put("temperament"     , personality)
        userJson.put("nickname"        , nickName)
        userJson.put("id"             , userId)
        userJson.put("job"             , job)
        userJson.put("age"             , age)
        userJson.put("height"          , height)
        userJson.put("hobby"           , hobby)

        userJson.put("isFollow" , isFollow)

        userJson.put("live_id" , liveId)
        userJson.put("ry_id" , rcId)

        // An empty list writes no pics key at all, so a later setDataFromJson on this output keeps
        // whatever list that instance already had.
        if (pics.size > 0) {
            val jarray = JSONArray()
            // This is the last index, so 3 pictures give the range 0..2 and all of them are
            // written in order.
            val imageCount = pics.size - 1
            for (i in 0..imageCount) {
                val image = pics[i]
                val picJson = JSONObject()
                // Picture entries use small_url and pic_id. setDataFromJson does not read these
                // keys itself; it leaves them to the ImageData constructor.
                picJson.put("small_url", image.thumbUrl)
                picJson.put("pic_id", image.picId)
                picJson.put("url", image.picUrl)
                jarray.put(picJson)
            }
            userJson.put("pics", jarray)
        }

        if (videos.size > 0) {
            val jarray = JSONArray()
            val imageCount = videos.size - 1
            for (i in 0..imageCount) {
                val image = videos[i]
                val picJson = JSONObject()
                picJson.put("first_frame", image.thumbUrl)
                picJson.put("id", image.picId)
                picJson.put("url", image.picUrl)
                jarray.put(picJson)
            }
            userJson.put("video", jarray)
        }
        // Logs the whole serialized profile, including the id and nickname, under the tag info.
        AppLog.d("info", "userJson == " + userJson)
        return userJson
    }

    // 头像
    var avatar = ImageData()
    // 与自己距离
    var distance = 0
    // 个性签名
     var sign = ""
    // 性别
    var sex = 0
    // 关注数
    var followsCount = 0
    // 体重
    var weight = 0
    // 恋爱状态
    var relationship = 0
     /**
      * Stored as the raw online_time string, with no parsing.
      */
     var onLineTime = ""
    // 星座
    var constellation = ""
    // 昵称
    var nickName = ""
    // 用户ID
    var userId = ""
    // 职业
    var job = ""
    // 兴趣爱好
    var hobby = ""
    // 年龄
    var age = 0
    // 身高
    var height = 0
    // 生日
    var birth = 0L
    // 性格
    var personality = 0
    // 粉丝数
    var fansCount = 0
    // 相册
    var pics = ArrayList<ImageData>()
    /**
     * Each video keeps the clip URL in picUrl and its first frame in thumbUrl.
     */
    var videos = ArrayList<ImageData>()
    // 位置
    var place = ""

    var liveId = ""

    /**
     * Read from and written to the ry_id key.
     */
    var rcId = ""

    /** 是否已关注 */
    var isFollow = 0
}
