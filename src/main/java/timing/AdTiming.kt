package timing

/**
 * Per-ad timing and screen context: when the current load started and on which screen the ad
 * was loaded or shown.
 */
class AdTiming {
    /**
     * Start of the current load in epoch milliseconds; zero or below means no load is timed.
     */
    var startTime: Long = -1L

    /**
     * Screen the ad was last loaded, shown or failed on, or null before any of these.
     */
    var screenName: String? = null

    /**
     * Screen label sent with the ad's reports.
     */
    val label: String?
        get() = screenName
}
