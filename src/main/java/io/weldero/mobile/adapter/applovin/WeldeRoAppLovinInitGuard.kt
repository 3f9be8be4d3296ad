package io.weldero.mobile.adapter.applovin

import androidx.annotation.Keep

import kotlin.jvm.JvmStatic

/**
 * Khi MAX bật [WeldeRoApplovinAdapter], bỏ qua khởi tạo SDK trùng qua [AppLovinAdProvider].
 */
@Keep
object WeldeRoAppLovinInitGuard {

    /**
     * The flag is volatile, so a write from the MAX adapter's thread is seen by initialize() on
     * another thread. It stays set until it is reset to false.
     */
    @Volatile
    private var maxMediationWeldeRoAdapterInitializing: Boolean = false

    @JvmStatic
    fun setMaxMediationWeldeRoAdapterInitializing(active: Boolean) {
        maxMediationWeldeRoAdapterInitializing = active
    }

    @JvmStatic
    fun shouldSkipInternalAppLovinSdkInit(): Boolean {
        return maxMediationWeldeRoAdapterInitializing
    }
}
