/*
 * Holds a mutable error code, zero by default, and a nullable error message.
 */
package com.qiniu.droid.rtc.ai.faceactlive

class QNFaceActionLive {
    var errorCode: Int = 0
    var errorMsg: String? = null
}
