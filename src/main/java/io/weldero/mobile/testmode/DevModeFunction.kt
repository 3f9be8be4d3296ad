/*
 * Holds one private appKeyId string, kept by @Keep from code shrinking.
 */
package io.weldero.mobile.testmode

import androidx.annotation.Keep

object DevModeFunction {
    @Keep
    private var appKeyId = ""
}
