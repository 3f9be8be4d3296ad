/*
 * Bundles a countdown interval, tick and finish callbacks, and an optional timer.
 */
package ad.banner

class TickTimer(
    @JvmField var interval: Long,
    @JvmField val tick: (Long) -> Unit,
    @JvmField val finish: () -> Unit
) {
    var timer: AdCountdownTimer? = null
}
