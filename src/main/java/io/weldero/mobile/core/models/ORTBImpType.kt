/*
 * Enumerates impression kinds, each carrying a fixed numeric Long code.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
enum class ORTBImpType(val type: Long) {
    Banner(1),
    Video(2),
    Native(3),
    All(4)
}
