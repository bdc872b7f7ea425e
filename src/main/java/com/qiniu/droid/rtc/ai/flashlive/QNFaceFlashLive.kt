/*
 * Mutable pair of result fields: error code defaulting to zero, optional message.
 */
package com.qiniu.droid.rtc.ai.flashlive

class QNFaceFlashLive {
    var errorCode: Int = 0
    var errorMsg: String? = null
}
