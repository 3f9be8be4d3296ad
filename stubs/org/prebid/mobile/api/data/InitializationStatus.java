// Stand-in for Prebid Mobile (InitializationStatus): the result of PrebidMobile.initializeSdk.
package org.prebid.mobile.api.data;

/**
 * Prebid Mobile's enum also has SERVER_STATUS_WARNING, which this stub lacks.
 */
public enum InitializationStatus {
    SUCCEEDED,
    FAILED
}
