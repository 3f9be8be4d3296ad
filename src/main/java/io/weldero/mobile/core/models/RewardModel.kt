/*
 * Holds a reward's type label and integer amount as an immutable pair.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

@Keep
data class RewardModel(val type: String, val amount: Int)
