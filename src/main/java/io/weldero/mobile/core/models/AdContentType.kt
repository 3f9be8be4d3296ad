/*
 * Gives each ad content kind its lowercase string name, html or direct.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
enum class AdContentType(val nameType: String) {
    HTML("html"), DIRECT("direct"),
}
