/*
 * Initializes the AppLovin SDK for a key and reports the outcome through a Boolean completion. The
 * call is skipped when the init guard says an adapter handles init. It also returns early when the
 * SDK is initialized and the key is already recorded. Otherwise the SDK's static singleton fields
 * are cleared by reflection and a fresh init with the max mediation provider is run.
 * initializedKeys records the keys whose init ended with the SDK initialized.
 */
package applovin

import android.content.Context

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration

import io.weldero.mobile.adapter.applovin.WeldeRoAppLovinInitGuard
import io.weldero.mobile.core.utils.LogUtils

object AppLovinInitializer {

    val initializedKeys = mutableListOf<String>()

    fun initSdk(
        context: Context,
        key: String,
        completion: (Boolean) -> Unit
    ) {
        if (WeldeRoAppLovinInitGuard.shouldSkipInternalAppLovinSdkInit()) {
            LogUtils.d("AppLovinAdProvider: skip AppLovin SDK init (MAX WeldeRoApplovinAdapter active)")
            completion.invoke(true)
            return
        }
        // The privacy flags are set on every call that passes the guard, including calls that
        // return early below.
        AppLovinPrivacySettings.setDoNotSell(false, context)
        AppLovinPrivacySettings.setHasUserConsent(false, context)
        // Both checks are needed: a key not yet recorded forces a reset and re-init even when the
        // SDK reports itself initialized.
        if (AppLovinSdk.getInstance(context).isInitialized && initializedKeys.contains(key)) {
            completion.invoke(true)
            return
        }

        // Clear the SDK's cached singleton instances so it can be initialized again
        try {
            val sdkClass = Class.forName("com.applovin.sdk.AppLovinSdk")

            // A failed reset is only logged, and init is still attempted on whatever instance
            // remains.
            val field = sdkClass.getDeclaredField("instance")
            field.isAccessible = true
            field.set(null, null)

            val fieldMap = sdkClass.getDeclaredField("sdkInstances")
            fieldMap.isAccessible = true
            (fieldMap.get(null) as? MutableMap<*, *>)?.clear()

            LogUtils.d("✅ AppLovin SDK reset completed, ready to re-init.")
        } catch (e: Exception) {
            LogUtils.d("❌ Error while resetting AppLovin SDK: ${e.message}")
        }

        try {
            //This will print logs to the adb console
            val settings = AppLovinSdk.getInstance(context).settings
            settings.isVerboseLogging = LogUtils.isDebug
            val initConfig = AppLovinSdkInitializationConfiguration
                .builder(key, context)
                .setMediationProvider("max")
                .build()
            AppLovinSdk.getInstance(context).initialize(initConfig) { appLovinSdkConfiguration: AppLovinSdkConfiguration ->
                onInitCompleted(context, key, completion, appLovinSdkConfiguration)
            }
        } catch (e: Exception) {
            // An exception while configuring or starting init reports false, and then no
            // completion comes from onInitCompleted.
            completion.invoke(false)
        }
    }

    private fun onInitCompleted(
        context: Context,
        key: String,
        completion: (Boolean) -> Unit,
        appLovinSdkConfiguration: AppLovinSdkConfiguration
    ) {
        // The SDK state is read again here instead of relying on the configuration passed to the
        // callback, and the key is recorded only on success.
        if (AppLovinSdk.getInstance(context).isInitialized) {
            initializedKeys.add(key)
            completion.invoke(true)
        } else {
            completion.invoke(false)
        }
    }
}
