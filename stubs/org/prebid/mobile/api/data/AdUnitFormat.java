// Stand-in for Prebid Mobile (AdUnitFormat): the formats an ad unit asks bids for.
package org.prebid.mobile.api.data;

public enum AdUnitFormat {
    BANNER,
    VIDEO
}
