package ad.banner

/**
 * Holds the interval and callbacks; timer stays null until one is assigned.
 */
class TickTimer(
    var interval: Long,
    val tick: (Long) -> Unit,
    val finish: () -> Unit
) {
    var timer: AdCountdownTimer? = null
}
