/*
 * Pairs an earning amount with its currency code; toString prints it as, for example, "value: 1.5
 * USD".
 */
package io.weldero.mobile.report

import androidx.annotation.Keep

@Keep
data class Earning(
    val value: Double,
    val currency: String,
) {
    override fun toString(): String {
        return "value: $value $currency"
    }
}
