package io.weldero.mobile.adapter.google

import androidx.annotation.Keep

import kotlin.jvm.JvmStatic

/**
 * Cờ cho biết adapter mediation AdMob của WeldeRo đang khởi tạo; khi bật,
 * [WeldeRoGoogleAdapter.initialize] bỏ qua việc khởi tạo AdMob SDK nội bộ.
 */
@Keep
object WeldeRoAdmobInitGuard {

    /**
     * Volatile so a flag set on one thread is seen by initialize on another; it stays set until
     * passed false.
     */
    @Volatile
    private var admobMediationWeldeRoAdapterInitializing: Boolean = false

    @JvmStatic
    fun setAdmobMediationWeldeRoAdapterInitializing(active: Boolean) {
        admobMediationWeldeRoAdapterInitializing = active
    }

    @JvmStatic
    fun shouldSkipInternalAdmobSdkInit(): Boolean =
        admobMediationWeldeRoAdapterInitializing
}
