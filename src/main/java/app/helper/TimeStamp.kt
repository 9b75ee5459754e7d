package app.helper

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import strings.StringDecoder

object TimeStamp {
    @JvmField
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecoder.decode("", ""))

    @JvmStatic
    fun currentTimestamp(): String {
        val now = LocalDateTime.now()
        return now.format(formatter)
    }
}
