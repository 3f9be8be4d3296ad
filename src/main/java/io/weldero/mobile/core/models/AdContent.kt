/*
 * Serializable ad payload that pairs format and type strings with an AdData.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AdContent(
        val format: String,
        val type: String,
        val data: AdData
) : Serializable
