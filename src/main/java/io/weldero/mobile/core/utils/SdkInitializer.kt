/*
 * Starts the AdMob or AppLovin MAX SDK for a given key and reports the outcome to an optional
 * listener. initializedKeys remembers, for each network type, the last key that succeeded. A
 * repeat call with that key reports onDone without starting the SDK again. A new key starts a
 * fresh initialization whose callback goes to onAdMobInitResult or onAppLovinInitResult, and only
 * a success records the key.
 */
package io.weldero.mobile.core.utils

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import io.weldero.mobile.core.interfaces.InitAdListener
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType

object SdkInitializer {
    /**
     * Holds only keys whose initialization succeeded; a failed attempt leaves the previous key in
     * place.
     */
    val initializedKeys = mutableMapOf<NetType, String>()

    fun initialize(context: Context, type: NetType, initKey: String, listener: InitAdListener?) {
        // An empty key fails at once with INIT_ERROR, before any SDK call.
        if (initKey.isNullOrEmpty()) {
            listener?.onError(ErrorCode.INIT_ERROR)
            return
        }
        when (type) {
            NetType.Admob -> {
                // For AdMob the skip depends only on the stored key, not on the SDK's own state.
                if (initializedKeys[type] != initKey) {
                    MobileAds.initialize(context) { status ->
                        onAdMobInitResult(initKey, type, listener, status)
                    }
                } else listener?.onDone()
            }

            NetType.MAX -> {
                // MAX is skipped only when the SDK reports it is initialized and the stored key
                // matches; otherwise it is reset and initialized again.
                if (AppLovinSdk.getInstance(context).isInitialized && initializedKeys[type] == initKey) {
                    listener?.onDone()
                    return
                }
                try {
                    // Clear AppLovinSdk's static instance so the SDK can be initialized again
                    try {
                        // Clearing the static instance field makes the later getInstance build a
                        // new SDK object for the new key; if the reset throws, it is only logged
                        // and initialization goes on.
                        val appLovinSdkClass =
                            Class.forName("com.applovin.sdk.AppLovinSdk")
                        val instanceField = appLovinSdkClass.getDeclaredField("instance")
                        instanceField.isAccessible = true
                        instanceField.set(null, null)
                        LogUtils.d("✅ AppLovin SDK reset completed, ready to re-init.")
                    } catch (e: Exception) {
                        LogUtils.d(
                            "❌ Error while resetting AppLovin SDK: ${e.message}"
                        )
                    }

                    val builder = AppLovinSdkInitializationConfiguration.builder(
                        initKey,
                        context
                    ).setMediationProvider("max")
                    val initConfig = builder.build()
                    AppLovinSdk.getInstance(context).initialize(
                        initConfig
                    ) { appLovinSdkConfiguration: AppLovinSdkConfiguration ->
                        onAppLovinInitResult(
                            context,
                            initKey,
                            type,
                            listener,
                            appLovinSdkConfiguration
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.d(
                        "AppLovins initialize error with $initKey - ${e.message}"
                    )
                    // This covers exceptions thrown while building or starting the init; results
                    // of the async init arrive through onAppLovinInitResult.
                    listener?.onError(ErrorCode.INIT_ERROR)
                }
            }

            else -> listener?.onError(ErrorCode.INIT_ERROR)
        }
    }

    fun onAdMobInitResult(
        initKey: String,
        type: NetType,
        listener: InitAdListener?,
        status: InitializationStatus
    ) {
        // Success is judged by a non-empty adapter status map, so an empty map reports INIT_ERROR
        // and stores no key.
        if (status.adapterStatusMap.isNotEmpty()) {
            LogUtils.d("Admob initialize success with $initKey")
            initializedKeys[type] = initKey
            listener?.onDone()
        } else {
            LogUtils.d("Admob initialize error with $initKey")
            listener?.onError(ErrorCode.INIT_ERROR)
        }
    }

    fun onAppLovinInitResult(
        context: Context,
        initKey: String,
        type: NetType,
        listener: InitAdListener?,
        appLovinSdkConfiguration: AppLovinSdkConfiguration
    ) {
        // Success is judged only by the SDK's isInitialized flag; the configuration passed in is
        // not read.
        if (AppLovinSdk.getInstance(context).isInitialized) {
            LogUtils.d("AppLovin initialize success with $initKey")
            initializedKeys[type] = initKey
            listener?.onDone()
        } else {
            LogUtils.d("AppLovins initialize error with $initKey")
            listener?.onError(ErrorCode.INIT_ERROR)
        }
    }
}
