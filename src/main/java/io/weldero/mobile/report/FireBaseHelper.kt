/*
 * Sends ad and custom events to Firebase Analytics through a singleton that holds one application
 * context. init must run first: until then, or after an OutOfMemoryError in sendEvent clears the
 * context, firebaseAnalytics() returns null and every logging call quietly does nothing. The
 * impression, earning and click methods fill a bundle through putWeldeRoAdGa4Params. The first two
 * also add value and currency, and each then logs under a GA4 or custom event name. Errors are
 * caught and written to LogUtils, so callers never see an exception from analytics.
 */
package io.weldero.mobile.report

import android.content.Context
import android.os.Bundle

import androidx.annotation.Keep

import com.google.firebase.analytics.FirebaseAnalytics

import io.weldero.mobile.core.utils.LogUtils

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Keep
object FireBaseHelper {
    const val EVENT_WELDERO_AD_IMPRESSION = "weldero_ad_impression"
    const val EVENT_WELDERO_AD_CLICK = "weldero_ad_click"
    private const val WELDERO_PARAM_PARTNER_ID = "partner_unit_id"
    private const val WELDERO_PARAM_CONFIG_ID = "configId"
    private const val WELDERO_PARAM_SDK_VERSION = "weldero_sdk_version"
    private const val WELDERO_PARAM_SCREEN = "weldero_screen"

    /**
     * Written by init and cleared by the OutOfMemoryError handlers, possibly from other threads,
     * so reads always see the latest value.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Suffix counter for the three-argument sendEvent. It is only increased there, and it goes up
     * even when no analytics instance is available.
     */
    private var countAction: Int = 0
    /**
     * The instance is looked up again on every call. It returns null both when there is no context
     * and when getInstance throws, and callers treat both cases the same way.
     */
    private fun firebaseAnalytics(): FirebaseAnalytics? {
        val ctx = appContext ?: return null
        return try {
            FirebaseAnalytics.getInstance(ctx)
        } catch (t: Throwable) {
            LogUtils.d("WeldeRoFirebase", "FirebaseAnalytics.getInstance: ${t.message}")
            null
        }
    }

    /**
     * Logs the standard GA4 `ad_impression` event with value and currency.
     */
    @JvmStatic
    @JvmOverloads
    fun logWeldeRoAdImpression(
        weldeRoPlacementId: String,
        partnerAdUnitId: String,
        configId: String,
        netTypeName: String,
        scaledValue: Double,
        currency: String,
        adFormat: String? = null,
        screen: String? = null,
    ) {
        // Drops the event before any analytics work when the value can't be sent or the currency
        // is blank. For example, scaledValue = Double.NaN returns at once, while 0.0 and negative
        // values still pass.
        if (scaledValue.isInfinite() || scaledValue.isNaN() || currency.isBlank()) return
        val analytics = firebaseAnalytics() ?: return
        try {
            val bundle = Bundle()
            bundle.putWeldeRoAdGa4Params(
                weldeRoPlacementId,
                partnerAdUnitId,
                configId,
                netTypeName,
                adFormat,
                screen
            )
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, scaledValue)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            // Uses the standard GA4 event name. logWeldeRoEstEarning sends the same bundle under
            // the custom name.
            analytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle)
        } catch (t: Throwable) {
            LogUtils.d("WeldeRoFirebase", "logEvent $EVENT_WELDERO_AD_IMPRESSION: ${t.message}")
        }
    }

    private fun Bundle.putWeldeRoAdGa4Params(
        weldeRoPlacementId: String,
        partnerAdUnitId: String,
        configId: String,
        netTypeName: String,
        adFormat: String?,
        screen: String?,
    ) {
        // The platform is always "weldero". Empty optional fields are left out rather than sent as
        // empty strings.
        putString(FirebaseAnalytics.Param.AD_PLATFORM, "weldero")
        putString(FirebaseAnalytics.Param.AD_UNIT_NAME, weldeRoPlacementId)
        // A null or empty format is left out, so the default argument adds no ad_format key.
        if (!adFormat.isNullOrEmpty()) {
            putString(FirebaseAnalytics.Param.AD_FORMAT, adFormat)
        }
        if (netTypeName.isNotEmpty()) {
            putString(FirebaseAnalytics.Param.AD_SOURCE, netTypeName)
        }
        if (partnerAdUnitId.isNotEmpty()) {
            putString(WELDERO_PARAM_PARTNER_ID, partnerAdUnitId)
        }
        if (configId.isNotEmpty()) {
            putString(WELDERO_PARAM_CONFIG_ID, configId)
        }
        // A fixed SDK version string goes on every ad event that uses this bundle.
        putString(WELDERO_PARAM_SDK_VERSION, "1.6.2")
        if (!screen.isNullOrEmpty()) {
            putString(WELDERO_PARAM_SCREEN, screen)
        }
    }

    /**
     * Logs the custom `weldero_ad_impression` event with value and currency.
     */
    @JvmStatic
    @JvmOverloads
    fun logWeldeRoEstEarning(
        weldeRoPlacementId: String,
        partnerAdUnitId: String,
        configId: String,
        netTypeName: String,
        scaledValue: Double,
        currency: String,
        adFormat: String? = null,
        screen: String? = null,
    ) {
        // Same guard as logWeldeRoAdImpression, so both events are skipped or sent under the same
        // conditions.
        if (scaledValue.isInfinite() || scaledValue.isNaN() || currency.isBlank()) return
        val analytics = firebaseAnalytics() ?: return
        try {
            val bundle = Bundle()
            bundle.putWeldeRoAdGa4Params(
                weldeRoPlacementId,
                partnerAdUnitId,
                configId,
                netTypeName,
                adFormat,
                screen
            )
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, scaledValue)
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency)
            // Same parameters as logWeldeRoAdImpression, logged under the custom event name.
            analytics.logEvent(EVENT_WELDERO_AD_IMPRESSION, bundle)
        } catch (t: Throwable) {
            LogUtils.d("WeldeRoFirebase", "logEvent $EVENT_WELDERO_AD_IMPRESSION: ${t.message}")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logWeldeRoAdClick(
        weldeRoPlacementId: String,
        partnerAdUnitId: String,
        configId: String,
        netTypeName: String,
        adFormat: String? = null,
        screen: String? = null,
    ) {
        // Clicks carry no value or currency, so the only check is that analytics is available.
        val analytics = firebaseAnalytics() ?: return
        try {
            val bundle = Bundle()
            bundle.putWeldeRoAdGa4Params(
                weldeRoPlacementId,
                partnerAdUnitId,
                configId,
                netTypeName,
                adFormat,
                screen
            )
            analytics.logEvent(EVENT_WELDERO_AD_CLICK, bundle)
        } catch (t: Throwable) {
            LogUtils.d("WeldeRoFirebase", "logEvent $EVENT_WELDERO_AD_CLICK: ${t.message}")
        }
    }

    /**
     * Keeps the application context rather than the given one, so the singleton does not hold an
     * Activity alive.
     */
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * Logs a caller-built bundle as is. Exceptions are only logged, but an OutOfMemoryError turns
     * off all later analytics calls.
     */
    fun sendEvent(event: String, bundle: Bundle) {
        try {
            firebaseAnalytics()?.logEvent(event, bundle)
        } catch (e: Exception) {
            LogUtils.d("WeldeRoFirebase", "sendEvent: ${e.message}")
        } catch (e: OutOfMemoryError) {
            // Without a context no further analytics calls are made
            appContext = null
        }
    }

    /**
     * A null or blank event name is skipped. Otherwise the value gets a running count: values
     * "tap" on the third call gives "tap_3", and null values gives "null_1".
     */
    fun sendEvent(event: String?, key: String?, values: String?) {
        if (event.isNullOrBlank()) return
        try {
            val bundle = Bundle()
            bundle.putString(key, "${values}_${++countAction}")
            firebaseAnalytics()?.logEvent(event, bundle)
        } catch (e: Exception) {
            LogUtils.d("WeldeRoFirebase", "sendEvent: ${e.message}")
        } catch (e: OutOfMemoryError) {
            // Without a context no further analytics calls are made
            appContext = null
        }
    }

    /**
     * Logs the event with an empty bundle. Unlike the three-argument form, it does not check the
     * event name first.
     */
    fun sendEvent(event: String) {
        try {
            firebaseAnalytics()?.logEvent(event, Bundle())
        } catch (e: Exception) {
            LogUtils.d("WeldeRoFirebase", "sendEvent: ${e.message}")
        } catch (e: OutOfMemoryError) {
            // Without a context no further analytics calls are made
            appContext = null
        }
    }
}
