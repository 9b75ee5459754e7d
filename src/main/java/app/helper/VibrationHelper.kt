package app.helper

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

object VibrationHelper {
    /**
     * Plays [pattern] (off and on durations in milliseconds) on the system vibrator; [repeats] is
     * the index in the pattern to repeat from, or -1 to play it once.
     */
    fun vibrate(context: Context, pattern: LongArray, repeats: Int) {
        // Without a vibrator service nothing happens.
        val vibrator = context.getSystemService(Vibrator::class.java) ?: return
        // VibrationEffect exists from API 26; older versions take the pattern and the repeat index
        // directly.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeats))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern, repeats)
        }
    }
}
