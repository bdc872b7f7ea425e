/*
 * Wraps one shared Gson instance to turn a JSON string into an object of the requested class.
 */
package app.face.sdk.core.common

import com.google.gson.Gson

object JsonParser {
    private val gson = Gson()

    /** Null for a null or empty body; malformed JSON throws. */
    fun <T> parseObject(json: String?, clazz: Class<T>): T? =
        if (json.isNullOrEmpty()) null else gson.fromJson(json, clazz)
}
