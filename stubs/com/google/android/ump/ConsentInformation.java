// Stand-in for Google UMP (ConsentInformation): the process-wide consent state (static; reset() clears it).
package com.google.android.ump;

import android.app.Activity;

/**
 * requestConsentInfoUpdate reads the debug geography: EEA -> consent required (until a form is answered),
 * privacy options required; anything else -> consent not required. canRequestAds is true once consent is
 * obtained or not required.
 */
public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private enum Status { UNKNOWN, REQUIRED, NOT_REQUIRED, OBTAINED }

    static final ConsentInformation INSTANCE = new ConsentInformation();

    /**
     * This state is held in memory only, so each process starts at UNKNOWN, whereas UMP keeps the
     * user's consent on the device across launches.
     */
    private Status status = Status.UNKNOWN;
    private boolean inEea;
    private boolean consentObtained;

    private ConsentInformation() {
    }

    /**
     * The activity is ignored and failureListener is never called here. UMP calls failureListener
     * when the update fails, for example without a network.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        ConsentDebugSettings debug = params != null ? params.getConsentDebugSettings() : null;
        boolean eea = debug != null && debug.getDebugGeography() == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        UserMessagingPlatform.post(() -> {
            synchronized (this) {
                inEea = eea;
                status = !eea ? Status.NOT_REQUIRED : consentObtained ? Status.OBTAINED : Status.REQUIRED;
            }
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public synchronized boolean canRequestAds() {
        return status == Status.OBTAINED || status == Status.NOT_REQUIRED;
    }

    public synchronized PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (status == Status.UNKNOWN) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return inEea ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public synchronized void reset() {
        status = Status.UNKNOWN;
        inEea = false;
        consentObtained = false;
    }

    synchronized boolean isUpdated() {
        return status != Status.UNKNOWN;
    }

    synchronized boolean isConsentRequired() {
        return status == Status.REQUIRED;
    }

    synchronized boolean isFormAvailable() {
        return status != Status.UNKNOWN && inEea;
    }

    /** The user answered a form. */
    synchronized void obtainConsent() {
        consentObtained = true;
        if (inEea) status = Status.OBTAINED;
    }
}
