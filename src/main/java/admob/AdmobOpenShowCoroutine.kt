/*
 * Shows the owner's stored app-open ad on the given activity, and does nothing when none is
 * stored.
 */
package admob

import android.app.Activity

internal fun showAppOpenAd(ownerAd: AdmobOpenAd, activity: Activity) {
    ownerAd.appOpenAd?.show(activity)
}
