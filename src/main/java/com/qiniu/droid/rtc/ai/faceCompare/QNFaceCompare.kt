/*
 * Mutable result holder with an error code, initially zero, and nullable message.
 */
package com.qiniu.droid.rtc.ai.faceCompare

class QNFaceCompare {
    var errorCode: Int = 0
    var errorMsg: String? = null
}
