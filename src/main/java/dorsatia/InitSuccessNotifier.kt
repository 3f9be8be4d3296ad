/*
 * Holds an init callback and reports success on it when run.
 */
package dorsatia

class InitSuccessNotifier(private val callback: (Boolean) -> Unit) {

    /**
     * Invokes the callback with true at once; nothing is counted down.
     */
    fun run() {
        callback(true)
    }
}
