/*
 * Posts a JSON object as a UTF-8 body through one shared OkHttpClient and blocks until the
 * Response arrives; failures throw IOException, and callers must close the Response.
 */
package app.face.sdk.core.common.net

import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object HttpRequester {
    private val client = OkHttpClient()
    private val jsonType = MediaType.get("application/json; charset=utf-8")

    fun postJson(url: String, json: JsonObject): Response {
        val request = Request.Builder().url(url).post(RequestBody.create(jsonType, json.toString())).build()
        return client.newCall(request).execute()
    }
}
