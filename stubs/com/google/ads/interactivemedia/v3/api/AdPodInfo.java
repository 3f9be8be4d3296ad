// Stand-in for Google IMA (AdPodInfo): the ad's place in its pod (the stand-in plays one ad per break).
package com.google.ads.interactivemedia.v3.api;

/**
 * Carries no pod data, unlike IMA's AdPodInfo.
 */
public final class AdPodInfo {
    AdPodInfo() {
    }
}
