/*
 * Lists the five creative kinds a Prebid config can carry.
 */
package admodel

import androidx.annotation.Keep

/**
 * Creative kind of a Prebid config; Motion is video, the other listed kinds are banner.
 */
@Keep
enum class AdAssetType {
    Display,
    Motion,
    Single,
    Carousel,
    Other
}
