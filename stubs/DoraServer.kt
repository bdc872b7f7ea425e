// A stand-in for the face and ID-card recognition server, which does no recognition: it decodes
// each call's Base64 payload and answers with the size of what it read, or 400 when it is empty.
package app.dora.api

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class DoraServer : Dispatcher() {
    private val payloadKeys = mapOf(
        "/dora-sdk/api/ocr-idcard" to listOf("image"),
        "/dora-sdk/api/face-actlive" to listOf("video_b64"),
        "/dora-sdk/api/face-flashlive" to listOf("video_b64"),
        "/dora-sdk/api/face-detect" to listOf("image_b64"),
        "/dora-sdk/api/face-compare" to listOf("data_uri_a", "data_uri_b")
    )

    override fun dispatch(request: RecordedRequest): MockResponse {
        val keys = payloadKeys[request.path] ?: return MockResponse().setResponseCode(404)
        val json = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        val read = keys.map { key ->
            val payload = json.get(key)?.asString?.substringAfter("base64,") ?: ""
            val size = Base64.getMimeDecoder().decode(payload).size
            if (size == 0) return MockResponse().setStatus("HTTP/1.1 400 $key is empty")
            "$key: $size bytes"
        }
        val reply = JsonObject()
        reply.addProperty("errorCode", 0)
        reply.addProperty("errorMsg", read.joinToString(", "))
        return MockResponse().setBody(reply.toString())
    }
}

/** Points the five endpoint fields at [server] on this machine, which starts it. */
fun DoraFaceApi.pointAt(server: MockWebServer): MockWebServer {
    val at = { url: String -> server.url(HttpUrl.get(url).encodedPath()).toString() }
    idCardUrl = at(idCardUrl)
    actLiveUrl = at(actLiveUrl)
    faceDetectUrl = at(faceDetectUrl)
    faceCompareUrl = at(faceCompareUrl)
    faceFlashLiveUrl = at(faceFlashLiveUrl)
    return server
}

fun startDoraServer(api: DoraFaceApi): MockWebServer =
    api.pointAt(MockWebServer().apply { setDispatcher(DoraServer()) })
