/*
 * Holds whether orientation may change and the forced orientation name.
 */
package io.weldero.mobile.core.utils

data class OrientationProperties(
    val allowOrientationChange: Boolean,
    val forceOrientation: String,
)
