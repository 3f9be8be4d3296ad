/*
 * Insertion-ordered count map that evicts its oldest key past 100 entries.
 */
package analytics

class BoundedCounterMap : LinkedHashMap<String, Int>(16, 0.75f, false) {
    public override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Int>): Boolean {
        return size > 100
    }
}
