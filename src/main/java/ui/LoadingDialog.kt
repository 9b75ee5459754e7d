package ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * The spinner shown over the current activity while an ad is being fetched. It cannot be
 * cancelled by the user; the SDK dismisses it when the fetch ends.
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {

    init {
        // This must run before setContentView, because Android throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val progressBar = ProgressBar(context)
        // 16 dp in pixels: at density 2.0 the padding is 32 px on each side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        progressBar.setPadding(padding, padding, padding, padding)
        setContentView(progressBar)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The back key and outside taps are both ignored, so only the SDK's dismiss closes the
        // spinner.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
