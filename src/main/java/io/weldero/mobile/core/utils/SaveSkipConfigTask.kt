/*
 * Stores SkipConfigStore's map under the key it loads from.
 */
package io.weldero.mobile.core.utils

suspend fun saveSkipConfig() {
    PrefsHelper.saveString(
        "KEY_SKIP_CONFIG_UNIT",
        Utils.skipConfigMapToString(SkipConfigStore.skipConfigMap.value)
    )
}
