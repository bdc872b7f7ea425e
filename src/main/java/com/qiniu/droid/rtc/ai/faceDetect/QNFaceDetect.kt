/*
 * Mutable result: an error code starting at zero and an optional message.
 */
package com.qiniu.droid.rtc.ai.faceDetect

class QNFaceDetect {
    var errorCode: Int = 0
    var errorMsg: String? = null
}
