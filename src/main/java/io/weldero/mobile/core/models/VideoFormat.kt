/*
 * Enumerates two video formats, each with a lowercase string kept in nameFormat.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
enum class VideoFormat(val nameFormat: String) {
    VAST("vast"), VIMEO("vimeo");
}
