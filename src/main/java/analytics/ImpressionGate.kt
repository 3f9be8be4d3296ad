package analytics

/**
 * Tracks how many impressions each ad unit may still report; every sdk request
 * adds one, every reported impression consumes one.
 */
object ImpressionGate {
    val lock = Any()
    val counts = BoundedCounterMap()

    /**
     * Consumes one allowance; a count reaching zero removes the key, so an absent key means zero.
     */
    fun tryConsume(adUnit: String): Boolean = synchronized(lock) {
        val n = counts[adUnit] ?: 0
        if (n > 0) {
            if (n == 1) {
                counts.remove(adUnit)
            } else {
                counts[adUnit] = n - 1
            }
            true
        } else {
            false
        }
    }
}
