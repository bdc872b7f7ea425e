package app.dora.api

import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoraFaceApiTest {
    private val api = DoraFaceApi()
    private val server = MockWebServer()
    private val bytes = ByteArray(100) { it.toByte() }
    private val uri = "data:image/jpeg;base64,AAEC"

    private val calls: List<() -> Pair<Int, String?>> = listOf(
        { api.recognizeIdCard(bytes, true, true, "", true, true).run { errorCode to errorMsg } },
        { api.detectFaceAction(bytes, 1, listOf("blink")).run { errorCode to errorMsg } },
        { api.checkFlashLive(bytes).run { errorCode to errorMsg } },
        { api.detectFace(bytes, false).run { errorCode to errorMsg } },
        { api.compareFaces(uri, uri, false, true, true, false).run { errorCode to errorMsg } },
    )

    @After
    fun stop() = server.shutdown()

    @Test
    fun replyOtherThan200GivesItsStatusAndReason() {
        repeat(5) { server.enqueue(MockResponse().setStatus("HTTP/1.1 503 Busy Now")) }
        api.pointAt(server)
        for (call in calls) assertEquals(503 to "Busy Now", call())
    }

    @Test
    fun noServerGivesCode1000AndTheExceptionMessage() {
        api.pointAt(server)
        val port = server.port
        server.shutdown()
        for (call in calls) {
            val (code, msg) = call()
            assertEquals(1000, code)
            assertTrue(msg, msg!!.contains("$port"))
        }
    }

    @Test
    fun malformedJsonIsCode1000OrThrowsWhereParsingIsOutsideTheTry() {
        repeat(5) { server.enqueue(MockResponse().setBody("{not json")) }
        api.pointAt(server)
        for (call in calls.take(3)) assertEquals(1000, call().first)
        for (call in calls.drop(3)) assertThrows(Exception::class.java) { call() }
    }
}

fun DoraFaceApi.pointAt(server: MockWebServer) {
    val at = { url: String -> server.url(HttpUrl.get(url).encodedPath()).toString() }
    idCardUrl = at(idCardUrl)
    actLiveUrl = at(actLiveUrl)
    faceDetectUrl = at(faceDetectUrl)
    faceCompareUrl = at(faceCompareUrl)
    faceFlashLiveUrl = at(faceFlashLiveUrl)
}
