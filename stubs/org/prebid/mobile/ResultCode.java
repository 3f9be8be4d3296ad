// Stand-in for Prebid Mobile (ResultCode): the outcome of a native unit's fetchDemand.
package org.prebid.mobile;

/**
 * Only SUCCESS and NO_BIDS here; Prebid Mobile's ResultCode also has error codes such as TIMEOUT
 * and NETWORK_ERROR.
 */
public enum ResultCode {
    SUCCESS,
    NO_BIDS
}
