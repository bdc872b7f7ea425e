/*
 * Sends images, videos and data URIs to remote recognition endpoints and turns each reply into a
 * typed result object. Every method builds a Gson JsonObject, Base64-encoding raw bytes where
 * needed, and posts it with HttpRequester.postJson to the URL held in the matching field. A 200
 * reply body is parsed with JsonParser into the result type. Non-200 replies and thrown exceptions
 * are folded into the same type through errorCode and errorMsg, so callers check those fields
 * instead of catching. The only shared state is the URL fields, which are read on every call.
 */
package app.dora.api

import android.util.Base64
import app.face.sdk.core.common.JsonParser
import app.face.sdk.core.common.net.HttpRequester
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.qiniu.droid.rtc.ai.faceCompare.QNFaceCompare
import com.qiniu.droid.rtc.ai.faceDetect.QNFaceDetect
import com.qiniu.droid.rtc.ai.faceactlive.QNFaceActionLive
import com.qiniu.droid.rtc.ai.flashlive.QNFaceFlashLive
import com.qiniu.droid.rtc.ai.orc.QNIDCardDetect
import okhttp3.Response

class DoraFaceApi {

    /**
     * JvmField exposes each URL as a plain public Java field with no getter or setter. Reassigning
     * one only affects calls made after the change.
     */
    @JvmField
    var idCardUrl = "https://ap-open-z0.qiniuapi.com/dora-sdk/api/ocr-idcard"
    @JvmField
    var actLiveUrl = "https://ap-open-z0.qiniuapi.com/dora-sdk/api/face-actlive"
    @JvmField
    var faceDetectUrl = "https://ap-open-z0.qiniuapi.com/dora-sdk/api/face-detect"
    @JvmField
    var faceCompareUrl = "https://ap-open-z0.qiniuapi.com/dora-sdk/api/face-compare"
    @JvmField
    var faceFlashLiveUrl = "https://ap-open-z0.qiniuapi.com/dora-sdk/api/face-flashlive"

    fun recognizeIdCard(
        imgByteArray: ByteArray,
        retImage: Boolean,
        retPortrait: Boolean,
        refSide: String,
        enableBorderCheck: Boolean,
        enableDetectCopy: Boolean
    ): QNIDCardDetect {
        // Base64.DEFAULT wraps the output with line breaks. detectFaceAction and detectFace do the
        // same, while checkFlashLive uses NO_WRAP.
        val encoded: String = Base64.encodeToString(imgByteArray, Base64.DEFAULT)
        val jsApiParam = JsonObject()
        jsApiParam.addProperty("image", encoded)
        jsApiParam.addProperty("ret_image", retImage)
        jsApiParam.addProperty("ret_portrait", retPortrait)
        // When refSide is empty, the key is left out of the request entirely rather than sent as
        // an empty string.
        if (refSide.isNotEmpty()) jsApiParam.addProperty("ref_side", refSide)
        jsApiParam.addProperty("enable_border_check", enableBorderCheck)
        jsApiParam.addProperty("enable_detect_copy", enableDetectCopy)
        try {
            val response = HttpRequester.postJson(idCardUrl, jsApiParam)
            if (response.code() == 200) {
                // A missing body becomes "". If parsing yields null, a freshly constructed
                // QNIDCardDetect is returned, and no error fields are set on it here.
                val jsRet = response.body()?.string() ?: ""
                return JsonParser.parseObject(jsRet, QNIDCardDetect::class.java) ?: QNIDCardDetect()
            }
            // Only the non-200 path closes the response here, because ResponseBody.string() on the
            // 200 path already reads and closes the body. code() and message() stay readable after
            // close.
            response.close()
            return QNIDCardDetect().apply {
                errorCode = response.code()
                errorMsg = response.message()
            }
        } catch (ex: Exception) {
            // 1000 marks a failure on the client side (request or parsing)
            return QNIDCardDetect().apply {
                errorCode = 1000
                errorMsg = ex.message
                // Of the exception handlers, this one and those in detectFace and compareFaces log
                // the stack trace. detectFaceAction and checkFlashLive do not.
                ex.printStackTrace()
            }
        }
    }

    fun detectFaceAction(
        videoByteArray: ByteArray,
        videoType: Int,
        actionTypes: List<String>
    ): QNFaceActionLive {

        val encoded: String = Base64.encodeToString(videoByteArray, Base64.DEFAULT)
        val jsApiParam = JsonObject()
        val jsActionTypes = JsonArray()
        // Action types keep the caller's order. An empty list sends an empty array.
        for (actionType in actionTypes) {
            jsActionTypes.add(actionType)
        }
        jsApiParam.addProperty("video_b64", encoded)
        jsApiParam.addProperty("video_type", videoType)
        jsApiParam.add("action_types", jsActionTypes)
        try {
            val response = HttpRequester.postJson(actLiveUrl, jsApiParam)
            if (response.code() == 200) {
                // Unlike the other methods, a null body is passed straight to
                // JsonParser.parseObject without an empty-string fallback.
                val jsRet = response.body()?.string()
                return JsonParser.parseObject(jsRet, QNFaceActionLive::class.java) ?: QNFaceActionLive()
            }
            response.close()
            return QNFaceActionLive().apply {
                errorCode = response.code()
                errorMsg = response.message()
            }
        } catch (ex: Exception) {
            return QNFaceActionLive().apply {
                errorCode = 1000
                errorMsg = ex.message
            }
        }
    }

    /**
     * The bytes may be null. Encoding happens inside the try, so a failure while encoding also
     * comes back as errorCode 1000 rather than escaping the method.
     */
    fun checkFlashLive(bytes: ByteArray?): QNFaceFlashLive {
        try {
            // NO_WRAP yields a single unbroken line of Base64.
            val encoded: String = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val jsApiParam = JsonObject()
            jsApiParam.addProperty("video_b64", encoded)
            val response = HttpRequester.postJson(faceFlashLiveUrl, jsApiParam)
            if (response.code() == 200) {
                val ret = response.body()?.string()
                return JsonParser.parseObject(ret, QNFaceFlashLive::class.java) ?: QNFaceFlashLive()
            }
            response.close()
            return QNFaceFlashLive().apply {
                errorCode = response.code()
                errorMsg = response.message()
            }
        } catch (ex: Exception) {
            return QNFaceFlashLive().apply {
                errorCode = 1000
                errorMsg = ex.message
            }
        }
    }

    fun detectFace(bytes: ByteArray, rotate: Boolean): QNFaceDetect {
        val encoded: String = Base64.encodeToString(bytes, Base64.DEFAULT)
        val jsApiParam = JsonObject()
        jsApiParam.addProperty("rotate", rotate)
        jsApiParam.addProperty("image_b64", encoded)
        // response is declared outside the try so the non-200 path can use it after the block.
        // Every catch path returns, which guarantees it is assigned by the time it is used.
        val response: Response
        try {
            response = HttpRequester.postJson(faceDetectUrl, jsApiParam)
            if (response.code() == 200) {
                val jsRet = response.body()?.string() ?: ""
                return JsonParser.parseObject(jsRet, QNFaceDetect::class.java) ?: QNFaceDetect()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return QNFaceDetect().apply {
                errorCode = 1000
                errorMsg = ex.message
            }
        }
        // This point is reached only for a non-200 status, since the 200 case returns inside the
        // try.
        response.close()
        return QNFaceDetect().apply {
            errorCode = response.code()
            errorMsg = response.message()
        }
    }

    fun compareFaces(
        dataUriA: String,
        dataUriB: String,
        rotateA: Boolean,
        rotateB: Boolean,
        maxfaceA: Boolean,
        maxfaceB: Boolean
    ): QNFaceCompare {
        // The two data URIs are sent exactly as the caller passes them. No encoding happens here,
        // so the caller must supply already-encoded content.
        val jsApiParam = JsonObject()
        jsApiParam.addProperty("data_uri_a", dataUriA)
        jsApiParam.addProperty("data_uri_b", dataUriB)
        // These keys use uppercase suffixes (rotate_A, maxface_B), unlike the lowercase keys
        // elsewhere, and are sent as written.
        jsApiParam.addProperty("rotate_A", rotateA)
        jsApiParam.addProperty("rotate_B", rotateB)
        jsApiParam.addProperty("maxface_A", maxfaceA)
        jsApiParam.addProperty("maxface_B", maxfaceB)
        val response: Response
        try {
            response = HttpRequester.postJson(faceCompareUrl, jsApiParam)
            if (response.code() == 200) {
                val jsRet = response.body()?.string() ?: ""
                return JsonParser.parseObject(jsRet, QNFaceCompare::class.java) ?: QNFaceCompare()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return QNFaceCompare().apply {
                errorCode = 1000
                errorMsg = ex.message
            }
        }
        // Same flow as detectFace: a 200 status returns from inside the try, and any other status
        // falls through to here to be closed and reported.
        response.close()
        return QNFaceCompare().apply {
            errorCode = response.code()
            errorMsg = response.message()
        }
    }
}
