/*
 * Holds resize width, height, close-button position and offscreen permission.
 */
package io.weldero.mobile.core.utils

data class ResizeProperties(
    val width: Int,
    val height: Int,
    val customClosePosition: String,
    val allowOffscreen: Boolean,
)
