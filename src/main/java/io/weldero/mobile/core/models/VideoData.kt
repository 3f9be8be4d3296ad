/*
 * Immutable video record of url, format and vastContent; Serializable, so it can be serialized.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class VideoData(val url: String, val format: String, val vastContent: String) : Serializable
