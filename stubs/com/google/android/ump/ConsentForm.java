// Stand-in for Google UMP (ConsentForm): a loaded consent form; showing it stands for the user answering it.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private boolean shown;

    ConsentForm() {
    }

    /** A form shows once: the user answers (consent obtained) and dismisses it; a second show fails. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        boolean alreadyShown = shown;
        shown = true;
        UserMessagingPlatform.post(() -> {
            if (alreadyShown) {
                listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                        "This consent form has already been shown; load a new one."));
                return;
            }
            ConsentInformation.INSTANCE.obtainConsent();
            listener.onConsentFormDismissed(null);
        });
    }
}
