package ads.core

/**
 * The ad types by the codes the ad strategy lists them with, and the ids the analytics reports
 * them under (the same numbers).
 */
object AdTypeCodes {
    private val names = linkedMapOf(
        1 to "REWARD",
        2 to "INSERT",
        3 to "BANNER",
        4 to "SPLASH",
        5 to "NATIVE",
        6 to "CUSTOM"
    )

    @JvmStatic
    fun toAdTypeName(code: Int): String = names[code] ?: ""

    /** The code of an ad type name; 0 for a name that is no ad type. */
    @JvmStatic
    fun toAdTypeId(name: String?): Int = names.entries.firstOrNull { it.value == name }?.key ?: 0
}
