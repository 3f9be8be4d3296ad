// Stand-in for Prebid Mobile (VideoPlacementType): where a video ad is placed.
package org.prebid.mobile.api.data;

/**
 * Only IN_BANNER here; Prebid Mobile also has IN_ARTICLE and IN_FEED.
 */
public enum VideoPlacementType {
    IN_BANNER
}
