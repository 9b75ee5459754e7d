package app.helper

import com.google.gson.Gson

object JsonHelper {
    /**
     * One Gson instance serves every call; Gson instances are thread-safe.
     */
    private val gson = Gson()

    /** Parses [json] into [clazz]; an empty text gives null. */
    fun <T> fromJson(json: String, clazz: Class<T>): T? = gson.fromJson(json, clazz)
}
