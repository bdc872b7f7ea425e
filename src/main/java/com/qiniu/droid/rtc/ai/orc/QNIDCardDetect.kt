/*
 * Mutable result holder: integer error code starting at zero, plus nullable message.
 */
package com.qiniu.droid.rtc.ai.orc

class QNIDCardDetect {
    var errorCode: Int = 0
    var errorMsg: String? = null
}
