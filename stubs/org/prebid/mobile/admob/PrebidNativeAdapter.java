// Stand-in for Prebid Mobile (AdMob mediation adapter, native): the class AdMob files the Prebid extras under.
package org.prebid.mobile.admob;

/** Names the network extras bundle that the Prebid utils fill; the Google stand-in reports it as the serving adapter. */
public class PrebidNativeAdapter {
}
