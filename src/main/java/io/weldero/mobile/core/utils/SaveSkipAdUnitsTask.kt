/*
 * Serializes SkipAdUnitProvider.listAdSkip and stores it under "KEY_SKIP_AD_UNIT".
 */
package io.weldero.mobile.core.utils

suspend fun saveSkipAdUnits() {
    PrefsHelper.saveString("KEY_SKIP_AD_UNIT", Utils.mapToString(SkipAdUnitProvider.listAdSkip))
}
