/*
 * Coordinates how an interstitial ad is shown and closed, holding display properties built from
 * the ad unit configuration and a set of delegates that are attached through setters before use.
 * For HTML ads it places the web view, itself and the ad view in InterstitialAdActivity's static
 * pending fields and starts that activity, which reads them in onCreate. For video ads and show()
 * it only asks the ad view manager delegate to show. Close callbacks either redisplay a stacked
 * view through the MRAID delegate or finish the activity and notify the display delegate.
 */
package org.prebid.mobile.api.rendering.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewGroup
import io.weldero.mobile.core.utils.LogUtils
import java.util.Stack
import org.prebid.mobile.LogUtil
import org.prebid.mobile.api.rendering.CustomInterstitialView
import org.prebid.mobile.api.rendering.VideoView
import org.prebid.mobile.configuration.AdUnitConfiguration
import org.prebid.mobile.rendering.interstitial.InterstitialLayoutConfigurator
import org.prebid.mobile.rendering.interstitial.InterstitialManagerDisplayDelegate
import org.prebid.mobile.rendering.interstitial.InterstitialManagerVideoDelegate
import org.prebid.mobile.rendering.models.HTMLCreative
import org.prebid.mobile.rendering.models.InterstitialDisplayPropertiesInternal
import org.prebid.mobile.rendering.mraid.methods.InterstitialManagerMraidDelegate
import org.prebid.mobile.rendering.views.AdViewManager
import org.prebid.mobile.rendering.views.interstitial.InterstitialManager
import org.prebid.mobile.rendering.views.webview.PrebidWebViewInterstitial
import org.prebid.mobile.rendering.views.webview.WebViewBanner
import org.prebid.mobile.rendering.views.webview.WebViewBase

/**
 * Top level handler of the interstitial layout logic
 */
open class CustomInterstitialManager : InterstitialManager() {
    /**
     * Single instance that configureInterstitialProperties fills in place and destroy resets;
     * getInterstitialDisplayProperties returns this same object, so callers see later changes.
     */
    private val displayProperties = InterstitialDisplayPropertiesInternal()

    private var displayDelegate: InterstitialManagerDisplayDelegate? = null
    private var videoDelegate: InterstitialManagerVideoDelegate? = null
    private var mraidDelegate: InterstitialManagerMraidDelegate? = null
    private var adViewManagerDelegate: AdViewManager.AdViewManagerInterstitialDelegate? = null
    /**
     * Views to return to on close: interstitialClosed pops one per close while an MRAID delegate
     * is set, and destroy empties it.
     */
    private val viewStack = Stack<View>()

    fun setMraidDelegate(mraidDelegate: InterstitialManagerMraidDelegate?) {
        this.mraidDelegate = mraidDelegate
    }

    /**
     * Applies the ad unit configuration to the interstitial display properties
     *
     * @param adConfiguration ad unit config for the interstitial
     */
    override fun configureInterstitialProperties(adConfiguration: AdUnitConfiguration?) {
        InterstitialLayoutConfigurator.configureDisplayProperties(
            adConfiguration,
            displayProperties
        )
    }

    override fun getInterstitialDisplayProperties(): InterstitialDisplayPropertiesInternal {
        return displayProperties
    }

    fun setInterstitialDisplayDelegate(displayDelegate: InterstitialManagerDisplayDelegate?) {
        this.displayDelegate = displayDelegate
    }

    fun setInterstitialVideoDelegate(videoDelegate: InterstitialManagerVideoDelegate?) {
        this.videoDelegate = videoDelegate
    }

    fun getInterstitialDisplayDelegate(): InterstitialManagerDisplayDelegate? {
        return displayDelegate
    }

    fun setAdViewManagerInterstitialDelegate(adViewManagerDelegate: AdViewManager.AdViewManagerInterstitialDelegate?) {
        this.adViewManagerDelegate = adViewManagerDelegate
    }

    /**
     * Forwards to the MRAID delegate together with the banner's MRAID event; with no MRAID
     * delegate the safe call skips the call and its arguments.
     */
    fun displayPrebidWebViewForMraid(webViewBase: WebViewBase?, exclusive: Boolean) {
        mraidDelegate?.displayPrebidWebViewForMraid(webViewBase, exclusive, (webViewBase as WebViewBanner).mraidEvent)
    }

    /**
     * Shows a [CustomInterstitialView] in [InterstitialAdActivity]
     *
     */
    open fun displayAdViewInInterstitial(context: Context?, adView: View?) {
        LogUtils.d("displayAdViewInInterstitial 1")
        // Only an Activity context is accepted; null or any other context is logged and ignored.
        if (context !is Activity) {
            LogUtil.error(
                TAG,
                "displayAdViewInInterstitial(): Can not display interstitial without activity context"
            )
            return
        }

        LogUtils.d("displayAdViewInInterstitial 2")

        // Ad views of any other type are ignored without a log once the context check has passed.
        if (adView is CustomInterstitialView) {
            if (adViewManagerDelegate != null) {
                adViewManagerDelegate!!.showInterstitial()
            }
            LogUtils.d("showInterstitialDialog")

            // The creative view must be a PrebidWebViewInterstitial, and its web view is what the
            // activity hosts.
            val webView: WebViewBase =
                (adView.creativeView as PrebidWebViewInterstitial).webView
            webView.id = 123456789

            LogUtils.d("showInterstitial")

            // The Intent carries no extras, so these static fields are the handoff: they must be
            // set before startActivity, InterstitialAdActivity.onCreate finishes at once if any is
            // null, and its onDestroy clears them.
            InterstitialAdActivity.pendingWebView = webView
            InterstitialAdActivity.pendingManager = this
            InterstitialAdActivity.pendingView = adView


            try {
                val intent = Intent(context, InterstitialAdActivity::class.java)

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                // A failed start is only printed, so the pending fields stay set.
                e.printStackTrace()
            }
        }
    }

    /**
     * Only checks the types and asks the ad view manager delegate to show; unlike the HTML path it
     * starts no activity itself.
     */
    open fun displayVideoAdViewInInterstitial(context: Context?, adView: View?) {
        if (context !is Activity || adView !is VideoView) {
            LogUtil.error(
                TAG,
                "displayAdViewInInterstitial(): Can not display interstitial." +
                        " Context is not activity or adView is not an instance of VideoAdView"
            )
            return
        }
        if (adViewManagerDelegate != null) {
            adViewManagerDelegate!!.showInterstitial()
        }
    }

    /**
     * Drops the MRAID and display delegates and the view stack, while the video and ad view
     * manager delegates are kept.
     */
    fun destroy() {
        displayProperties.resetExpandValues()

        if (mraidDelegate != null) {
            mraidDelegate!!.destroyMraidExpand()
            mraidDelegate = null
        }

        viewStack.clear()
        displayDelegate = null
    }

    override fun interstitialAdClosed() {
        displayDelegate?.interstitialAdClosed()
        videoDelegate?.onVideoInterstitialClosed()
    }

    /**
     * With a stacked view and an MRAID delegate, the previous view is shown again and nothing else
     * runs. Otherwise the activity is finished unless the MRAID delegate reports a collapse, the
     * close is sent through JS, and the display delegate is told unless the closed view is a
     * WebViewBanner. Example: an empty stack and no MRAID delegate give null != true, so
     * finishCurrent runs and only the display delegate is notified.
     */
    override fun interstitialClosed(adBaseView: View?) {
        LogUtil.debug(
            TAG,
            "interstitialClosed"
        )
        try {
            if (viewStack.isNotEmpty() && mraidDelegate != null) {
                val previousView = viewStack.pop()
                mraidDelegate!!.displayViewInInterstitial(
                    previousView,
                    false,
                    null,
                    null
                )
            } else {
                // True means the ad collapsed in place, so the activity stays open; false or a
                // null delegate finishes it.
                if (mraidDelegate?.collapseMraid() != true) {
                    InterstitialAdActivity.finishCurrent()
                }

                if (mraidDelegate != null) {
                    // The cast needs adBaseView to be a WebViewBase or null.
                    mraidDelegate!!.closeThroughJs(adBaseView as WebViewBase?)
                }
                displayDelegate?.let {
                    if (adBaseView is WebViewBanner) {
                        // Nothing to do for a WebViewBanner
                    } else {
                        it.interstitialAdClosed()
                    }
                }
            }
        } catch (exception: Exception) {
            // An exception here is logged and swallowed, and the close steps after the failing one
            // are skipped.
            LogUtil.error(
                TAG,
                "InterstitialClosed failed: ${Log.getStackTraceString(exception)}")
        }
    }

    /**
     * Passes the dialog container on to the display delegate; without one the call is only logged.
     */
    override fun interstitialDialogShown(dialogContainer: ViewGroup?) {
        val interstitialDelegate = displayDelegate
        if (interstitialDelegate == null) {
            LogUtil.debug(
                TAG,
                "interstitialDialogShown(): Failed. interstitialDelegate == null"
            )
            return
        }
        interstitialDelegate.interstitialDialogShown(dialogContainer)
    }

    override fun show() {
        if (adViewManagerDelegate != null) {
            adViewManagerDelegate!!.showInterstitial()
        }
    }

    /**
     * Exposes the display delegate as an HTMLCreative, or null when no display delegate is set.
     */
    open val htmlCreative: HTMLCreative?
        get() = displayDelegate as HTMLCreative?

    companion object {
        private val TAG: String = "CustomInterstitialManager"
    }
}
