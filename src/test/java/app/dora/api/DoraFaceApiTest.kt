/*
 * Robolectric tests run each of five DoraFaceApi calls against a local MockWebServer and check the
 * errorCode and errorMsg that each returns. Three tests queue canned failures; the rest use
 * startDoraServer, whose dispatcher echoes decoded payload sizes, and inspect the JSON that each
 * call sent.
 */
package app.dora.api

import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoraFaceApiTest {
    private val api = DoraFaceApi()
    private var server = MockWebServer()
    private val bytes = ByteArray(100) { it.toByte() }
    private val uri = "data:image/jpeg;base64,AAEC"

    /**
     * standIn and the key test pick calls by index, so the order matters.
     */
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
        // The status line gives code 503 and reason "Busy Now", the pair that each call must
        // return.
        repeat(5) { server.enqueue(MockResponse().setStatus("HTTP/1.1 503 Busy Now")) }
        api.pointAt(server)
        for (call in calls) assertEquals(503 to "Busy Now", call())
    }

    @Test
    fun noServerGivesCode1000AndTheExceptionMessage() {
        api.pointAt(server)
        // Read before shutdown so that the connection-refused message can be checked for the port.
        val port = server.port
        server.shutdown()
        for (call in calls) {
            val (code, msg) = call()
            assertEquals(1000, code)
            assertTrue(msg, msg!!.contains("$port"))
        }
    }

    @Test
    fun malformedJsonIsCode1000() {
        // The status stays 200, so only parsing can fail.
        repeat(5) { server.enqueue(MockResponse().setBody("{not json")) }
        api.pointAt(server)
        for (call in calls) assertEquals(1000, call().first)
    }

    private fun standIn(call: Int): Pair<Int, String?> {
        server = startDoraServer(api)
        return calls[call]()
    }

    @Test
    fun recognizeIdCardSendsTheImage() = assertEquals(0 to "image: 100 bytes", standIn(0))

    @Test
    fun detectFaceActionSendsTheVideo() = assertEquals(0 to "video_b64: 100 bytes", standIn(1))

    @Test
    fun checkFlashLiveSendsTheVideo() = assertEquals(0 to "video_b64: 100 bytes", standIn(2))

    @Test
    fun detectFaceSendsTheImage() = assertEquals(0 to "image_b64: 100 bytes", standIn(3))

    @Test
    fun compareFacesSendsBothDataUris() =
        assertEquals(0 to "data_uri_a: 3 bytes, data_uri_b: 3 bytes", standIn(4))

    @Test
    fun requestsCarryTheKeysAndEncodingsEachCallSets() {
        standIn(0)
        assertFalse(sent().has("ref_side"))
        api.recognizeIdCard(bytes, true, true, "back", true, true)
        assertEquals("back", sent()["ref_side"].asString)
        calls[2]()
        // 100 bytes encode to 136 Base64 characters, beyond the 76-character MIME line, so a line
        // break appears only when the call wraps lines, as detectFace does.
        assertFalse(sent()["video_b64"].asString.contains("\n"))
        calls[3]()
        assertTrue(sent()["image_b64"].asString.contains("\n"))
        calls[4]()
        val body = sent()
        val flags = listOf("rotate_A", "rotate_B", "maxface_A", "maxface_B").map { body[it].asBoolean }
        assertEquals(listOf(false, true, true, false), flags)
    }

    /**
     * Requests come back in send order, so each call needs one sent(); if none arrives within 5
     * seconds, the test fails at !!.
     */
    private fun sent() = JsonParser.parseString(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject
}
