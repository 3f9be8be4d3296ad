// Stand-in for Prebid Mobile (AdException): why an ad failed.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {

    public static final String NO_BIDS = "No bids";
    public static final String INTERNAL_ERROR = "SDK internal error";

    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
