/*
 * Lists error kinds, each with a distinct negative code from -1 to -10.
 */
package io.weldero.mobile.core.models

import androidx.annotation.Keep

/**
 * Each constant is a single instance, so its mutable rejectList is shared by every user and starts
 * empty.
 */
@Keep
enum class ErrorCode(
    val code: Int,
    internal var rejectList: MutableList<String> = arrayListOf()
) {
    LOADED_ERROR(code = -1),
    SHOW_ERROR(code = -2),
    NOT_SUPPORT_AD_FORMAT(code = -3),
    INIT_ERROR(code = -4),
    NO_AD(code = -5),
    NO_VIEW_TO_ATTACH(code = -6),
    NO_INIT(code = -7),
    REJECT_BY_FREQUENCY(code = -8),
    CHANGE_FREQUENCY(code = -9),
    CONSENT_NOT_SETTING(code = -10)
}
