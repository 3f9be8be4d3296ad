package analytics

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

object ImpressionTracker {

    // giữ view qua weakHashMap để tránh memory leak, view destroy tự remove
    val trackedViews: MutableMap<View, Boolean> =
        Collections.synchronizedMap(WeakHashMap())

    fun track(view: View, adUnit: String, screen: String?) {
        // putIfAbsent makes repeated calls for the same view do nothing until a detach removes it.
        if (trackedViews.putIfAbsent(view, true) != null) return
        view.addOnAttachStateChangeListener(ViewDurationListener(view, adUnit, screen))
    }


}
