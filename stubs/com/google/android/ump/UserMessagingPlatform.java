// Stand-in for Google UMP (UserMessagingPlatform): consent forms, answered on the main looper from the consent state.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A consent form is shown only where consent is required (debug geography EEA); showing it stands for the user
 * answering and dismissing it, which obtains consent (canRequestAds becomes true).
 */
public final class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.INSTANCE;
    }

    /** Shows the form when consent is required and not yet given; then the listener, with null on success. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> {
            ConsentInformation info = ConsentInformation.INSTANCE;
            if (!info.isUpdated()) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "requestConsentInfoUpdate must succeed before a form is loaded."));
                return;
            }
            // No form is drawn here: where consent is required it is marked obtained at once,
            // whereas UMP displays the form and waits for the user to answer.
            if (info.isConsentRequired()) info.obtainConsent();
            listener.onConsentFormDismissed(null);
        });
    }

    /** A form is available where consent applies (EEA) once consent info has been updated. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        post(() -> {
            ConsentInformation info = ConsentInformation.INSTANCE;
            if (!info.isUpdated()) {
                failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "requestConsentInfoUpdate must succeed before a form is loaded."));
            } else if (!info.isFormAvailable()) {
                failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "No consent form is available: consent does not apply here."));
            } else {
                successListener.onConsentFormLoadSuccess(new ConsentForm());
            }
        });
    }

    /** Shows the privacy options form where it is required; the user's answer keeps consent obtained. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        post(() -> {
            ConsentInformation info = ConsentInformation.INSTANCE;
            FormError error = null;
            if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                info.obtainConsent();
            } else {
                error = new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.");
            }
            if (listener != null) listener.onConsentFormDismissed(error);
        });
    }
}
