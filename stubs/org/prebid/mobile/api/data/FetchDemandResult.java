// Stand-in for Prebid Mobile (FetchDemandResult): the outcome of a mediation ad unit's fetchDemand.
package org.prebid.mobile.api.data;

/**
 * Only SUCCESS and NO_BIDS here; Prebid Mobile's FetchDemandResult also has error results such as
 * TIMEOUT and NETWORK_ERROR.
 */
public enum FetchDemandResult {
    SUCCESS,
    NO_BIDS
}
