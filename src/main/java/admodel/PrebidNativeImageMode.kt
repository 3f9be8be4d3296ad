/*
 * Pairs an ImageType with minimum width and height as integers.
 */
package admodel

data class PrebidNativeImageMode(
    val type: ImageType,
    val minWidth: Int,
    val minHeight: Int
)
