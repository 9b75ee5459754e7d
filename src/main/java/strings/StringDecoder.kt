package strings

/**
 * The one decoder the sources call for their hidden string constants. It leaves its input as it
 * is: nothing is decoded here and no hidden string is reversed.
 */
object StringDecoder {
    /**
     * The key is never read, and the result is always data itself, so each caller gets its
     * constant exactly as stored.
     */
    @JvmStatic
    fun decode(data: String, key: String): String = data
}
