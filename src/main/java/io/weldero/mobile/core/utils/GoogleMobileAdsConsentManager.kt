package io.weldero.mobile.core.utils

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.annotation.Keep
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Wraps the User Messaging Platform to request consent information and to load and show
 * consent and privacy options forms.
 */
@Keep
class GoogleMobileAdsConsentManager
/**
 * Private, so instances are made only through getInstance.
 */
private constructor(context: Context) {

    @Keep
    fun interface OnConsentGatheringCompleteListener {
        @Keep
        fun consentGatheringComplete(error: FormError?)
    }

    // Parsing the literal "false" yields false, so debug device hashing and reset stay off.
    private var isConsentDebug: Boolean = "false".toBooleanStrictOrNull() ?: false

    private fun buildParams(activity: Activity): ConsentRequestParameters = run {
        var hashedId = ""
        if (isConsentDebug) {
            val androidId: String? = Settings.Secure.getString(
                activity.getContentResolver(),
                Settings.Secure.ANDROID_ID
            )
            // Throws if the system returns no ANDROID_ID.
            hashedId = md5(androidId!!)
            Log.d("UMP-DeviceID", "Test Device Hashed ID = $hashedId")
        }
        // The EEA debug geography is attached on every request, whatever isConsentDebug is.
        val debugSettings = ConsentDebugSettings.Builder(activity)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            .addTestDeviceHashedId(hashedId)
            .build()
        val params = ConsentRequestParameters
            .Builder()
            .setTagForUnderAgeOfConsent(false)
            .setConsentDebugSettings(debugSettings)
            .build()
        params
    }

    // Tracks whether initialization of the Mobile Ads SDK has already been called.
    @get:Keep
    val isMobileAdsInitializeCalled: AtomicBoolean = AtomicBoolean(false)

    // The application context is kept rather than the caller's, so the singleton does not hold an
    // Activity.
    private val appContext: Context = context.applicationContext

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(appContext)

    // Variable to hold the consent form
    private var consentForm: ConsentForm? = null

    /** Helper method to determine if the app can request ads. */
    fun canRequestAds(): Boolean = consentInformation.canRequestAds()

    /** Helper method to determine if the privacy options form is required. */
    fun isPrivacyOptionsRequired(): Boolean =
        consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    @Keep
    fun reset() {
        // Stored consent is cleared only when isConsentDebug is on. Otherwise this call does
        // nothing.
        if (isConsentDebug) consentInformation.reset()
    }
    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show a consent
     * form if necessary.
     */
    @Keep
    fun gatherConsent(
        activity: Activity,
        listener: OnConsentGatheringCompleteListener?,
    ) {
        val params = buildParams(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // The UMP form appears only if required. On either path the listener is called
                // exactly once, with a null error on success.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
                    listener?.consentGatheringComplete(loadAndShowError)
                }
            },
            { requestConsentError -> listener?.consentGatheringComplete(requestConsentError) },
        )
    }
    @Keep
    fun loadConsentForm(
        activity: Activity,
        listener: AdCallback?,
    ) {
        val params = buildParams(activity)
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            {
                // Callback mapping: a loaded form is stored and reported as onDismiss. A load
                // failure or an info-update failure is reported as onShow.
                UserMessagingPlatform.loadConsentForm(
                    activity,
                    { consentForm ->
                        this.consentForm = consentForm
                        listener?.onDismiss()
                    },
                    {
                        listener?.onShow()
                    },
                )
            },
            {
                listener?.onShow()
            },
        )
    }
    @Keep
    fun showMessage(
        activity: Activity,
        listener: OnConsentGatheringCompleteListener?,
    ) {
        // Copied to a local so the null check can smart-cast the mutable property.
        val consentForm = consentForm
        if (consentForm == null) {
            // Error code 0 marks the not-yet-loaded case.
            listener?.consentGatheringComplete(FormError(0, "Consent form is not loaded yet."))
            return
        }
        consentForm.show(
            activity,
            { formError -> listener?.consentGatheringComplete(formError) },
        )
    }

    /** Helper method to call the UMP SDK method to show the privacy options form. */
    @Keep
    fun showPrivacyOptionsForm(
        activity: Activity,
        listener: ConsentForm.OnConsentFormDismissedListener?,
    ) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener)
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        @Keep
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance
                ?: synchronized(this) {
                    // Double-checked locking on a volatile field. Only the first caller's context
                    // is ever used.
                    instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
                }

        // Hashes the device id into the form used for test device ids.
        private fun md5(value: String): String =
            MessageDigest.getInstance("MD5").digest(value.toByteArray())
                .joinToString("") { "%02X".format(it) }
    }
}
