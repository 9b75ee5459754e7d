package app.review

import android.app.Activity
import app.helper.Logger
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewPrompt {
    /** Asks Google Play for an in-app review flow and launches it over [activity]. */
    fun show(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        // The request is asynchronous, so [activity] must still be alive when the result arrives.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result)
            } else {
                // A failed request is only logged, and the user sees nothing.
                Logger.log("In-app review unavailable: " + task.exception)
            }
        }
    }
}
