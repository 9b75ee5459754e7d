package app.helper

/**
 * The ad events AnalyticsTracker reports; its trackers switch on these ordinals.
 */
enum class EventType {
    /**
     * Trackers switch on ordinals, so add new events only at the end.
     */
    AD_LOADED,
    AD_ATTEMPT,
    AD_REVENUE,
    AD_IMPRESSION,
    APP_FOREGROUND,
    AD_SHOW,
    AD_ERROR,
    AD_CLICK,
    AD_CLOSE,
    AD_LOAD_FAIL
}
