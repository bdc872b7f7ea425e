/*
 * Command-line demo that reads three files, starts the local recognition server for a DoraFaceApi,
 * and prints the errorCode and errorMsg of each of its five calls before shutting the server down.
 */
package app.dora.api

import java.io.File
import java.util.Base64

/** Arguments: a card image, a face image, a video file, then any action types. */
fun main(args: Array<String>) {
    val card = File(args[0]).readBytes()
    val face = File(args[1]).readBytes()
    val video = File(args[2]).readBytes()
    val api = DoraFaceApi()
    // startDoraServer also repoints the api's endpoint URLs, so it has to run before any call.
    val server = startDoraServer(api)
    val show = { call: String, code: Int, msg: String? -> println("$call: errorCode=$code errorMsg=$msg") }
    val uri = { bytes: ByteArray -> "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(bytes) }
    api.recognizeIdCard(card, false, false, "", false, false).run { show("recognizeIdCard", errorCode, errorMsg) }
    api.detectFaceAction(video, 1, args.drop(3)).run { show("detectFaceAction", errorCode, errorMsg) }
    api.checkFlashLive(video).run { show("checkFlashLive", errorCode, errorMsg) }
    api.detectFace(face, false).run { show("detectFace", errorCode, errorMsg) }
    // compareFaces takes data URIs rather than raw bytes, so both images are wrapped first.
    api.compareFaces(uri(card), uri(face), false, false, false, false).run { show("compareFaces", errorCode, errorMsg) }
    server.shutdown()
}
