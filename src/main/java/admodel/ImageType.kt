/*
 * Names the three kinds of native image asset: icon, main and custom.
 */
package admodel

import androidx.annotation.Keep

/**
 * Native image asset kind requested from Prebid.
 */
@Keep
enum class ImageType {
    Icon,
    Main,
    Custom
}
