/*
 * Loads an AdMob native ad and shows it as a full-screen interstitial by inflating a layout,
 * binding the ad's assets to it and handing the view to FullScreenAdActivity. loadAndShow builds
 * the AdLoader and either requests AdMob directly or, when the Prebid method is ADMOB, first
 * fetches demand through a CustomNativeAdUnit. That fetch runs on a one-thread executor while a
 * main-looper timeout races it. The loadCompleted flag, set under the companion's lock, lets only
 * the first of the demand answer or the timeout decide the load. The forNativeAd callback stores
 * the ad in nativeAd, which isReady and show depend on, and AdmobNativeFullScreenListener reports
 * the load result and destroys the ad on close.
 */
package admob

import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import io.weldero.mobile.ads.R
import io.weldero.mobile.core.base.BaseInterstitialAd
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.utils.FullScreenAdActivity
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.core.utils.Utils
import io.weldero.mobile.report.Earning
import io.weldero.mobile.report.Metrics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import app.ads.config.PrebidBidder
import admodel.PrebidMethod

import org.prebid.mobile.CustomNativeAdUnit
import org.prebid.mobile.ResultCode
import org.prebid.mobile.admob.PrebidNativeAdapter
import org.prebid.mobile.eventhandlers.AdEvent

class AdmobNativeFullScreenAd(
    id: String,
    adCode: String,
    appKeyId: String,
    timeDelay: Long,
    timeOut: Long,
    maxShow: Long,
    private val prebidConfig: PrebidConfig?
) : BaseInterstitialAd(
    id,
    adCode,
    appKeyId,
    timeDelay,
    timeOut,
    maxShow,
) {
    /**
     * Set only by onNativeAdForLoad and cleared by destroy; show reads it only after isReady has
     * confirmed it is present.
     */
    private var nativeAd: NativeAd? = null
    // Keeps the shown view alive: FullScreenAdActivity holds it only weakly until its screen is up.
    private var adView: NativeAdView? = null
    /**
     * Receives the ad lifecycle events used for bidding reports and supplies the bidder code and
     * native assets for the demand request.
     */
    val prebidAdHelper = PrebidBidder(id, prebidConfig)
    /**
     * Created anew for each Prebid load in loadAndShow; fetchPrebidDemand does nothing while it is
     * null.
     */
    private var nativeAdUnit: CustomNativeAdUnit? = null
    /**
     * Reset to false at the start of each Prebid load; whichever of the demand callback or the
     * timeout runs first sets it, and the other then returns early.
     */
    private var loadCompleted = false
    companion object {
        private fun reportAdValue(ownerAd: AdmobNativeFullScreenAd, adValue: AdValue) {
            // The value from Utils.toUnit on the micros amount is divided by one million, so if it
            // yields 1500000 the price is 1.5 in adValue's currency code.
            val price = Utils.toUnit(adValue.valueMicros) / 1000000.0
            LogUtils.d("adValue native: $adValue")
            LogUtils.d("adValue native: $price")
            Utils.sendEventAdImpression(Bundle())
            ownerAd.updateReportNet(
                Metrics.Est_Earning,
                Earning(price, adValue.currencyCode)
            )
        }

        private fun onNativeAdForLoad(
            startTimeMillis: Long,
            ownerAd: AdmobNativeFullScreenAd,
            nativeAd: NativeAd?
        ) {
            // A null ad returns at once and leaves any ad stored by an earlier load in place.
            if (nativeAd == null) return
            LogUtils.d("[Perf] AdmobNativeFullScreen forNativeAd callback in ${System.currentTimeMillis() - startTimeMillis} ms")

            // The class name of the adapter that served the ad decides the event: a name
            // containing PrebidNativeAdapter reports APP_EVENT_RECEIVED, and any other name, or no
            // name, reports LOADED.
            val winningAdapter = nativeAd.responseInfo?.mediationAdapterClassName
            if (winningAdapter?.contains("PrebidNativeAdapter") == true) {
                ownerAd.prebidAdHelper.onAdEvent(AdEvent.APP_EVENT_RECEIVED)
            } else {
                ownerAd.prebidAdHelper.onAdEvent(AdEvent.LOADED)
            }

            nativeAd.setOnPaidEventListener {
                reportAdValue(ownerAd, it)
            }

            // Stored last, after the paid listener is attached. isReady() needs this field to be
            // non-null. An ad left from an earlier load is released first.
            ownerAd.nativeAd?.destroy()
            ownerAd.nativeAd = nativeAd
        }

        /**
         * Synchronized on the companion object, the same lock as onPrebidTimeout, so the check and
         * set of loadCompleted cannot interleave with the timeout.
         */
        @Synchronized
        private fun onPrebidDemandFetched(
            startTimeMillis: Long,
            ownerAd: AdmobNativeFullScreenAd,
            adLoader: AdLoader,
            adMobRequest: AdRequest,
            adRequest: io.weldero.mobile.core.base.AdRequest,
            resultCode: ResultCode
        ) {
            val duration = System.currentTimeMillis() - startTimeMillis
            LogUtils.d("call elapsed :$duration")
            if (ownerAd.loadCompleted) return
            ownerAd.loadCompleted = true
            // A timeDelay of 0 or below turns this check off. For example, with timeDelay 3000 a
            // result after 3200 ms fails the load instead of requesting AdMob.
            if (duration > ownerAd.timeDelay && ownerAd.timeDelay > 0) {
                ownerAd.updateWhenAdLoadFailed(adRequest)
                return
            }
            // AdMob is requested for every result code once the timing check passes; the request
            // carries the adapter extras built in loadPrebidDemand, and its outcome arrives
            // through forNativeAd and the listener.
            adLoader.loadAd(adMobRequest)
        }

        private fun fetchPrebidDemand(
            ownerAd: AdmobNativeFullScreenAd,
            adMobRequest: AdRequest,
            startTimeMillis: Long,
            adLoader: AdLoader,
            adRequest: io.weldero.mobile.core.base.AdRequest,
            executor: ExecutorService
        ) {
            // If nativeAdUnit is null, neither the callback nor the executor shutdown happens, and
            // only the timeout can end the load.
            ownerAd.nativeAdUnit?.fetchDemand(adMobRequest) {
                // Demand has answered, so this load's worker is done and its timeout no longer acts.
                executor.shutdown()
                onPrebidDemandFetched(
                    startTimeMillis = startTimeMillis,
                    ownerAd = ownerAd,
                    adLoader = adLoader,
                    adMobRequest = adMobRequest,
                    adRequest = adRequest,
                    resultCode = it
                )
            }
        }

        /**
         * Posted to the main looper timeDelay ms after the load starts. It returns if the demand
         * callback already finished the load or shut the executor down. Otherwise it stops the
         * worker and fails the load, so a later demand answer finds loadCompleted set and is
         * ignored.
         */
        @Synchronized
        private fun onPrebidTimeout(
            ownerAd: AdmobNativeFullScreenAd,
            executor: ExecutorService,
            adRequest: io.weldero.mobile.core.base.AdRequest
        ) {
            if (ownerAd.loadCompleted || executor.isShutdown) return
            ownerAd.loadCompleted = true
            executor.shutdownNow()
            ownerAd.updateWhenAdLoadFailed(adRequest)
        }

        /**
         * Text assets go through setTextOrHide, the icon view is hidden with GONE when the ad has
         * no icon drawable, and setNativeAd is called once the asset views are filled.
         */
        private fun populateNativeAdView(nativeAdView: NativeAdView, nativeAd: NativeAd) {
            nativeAdView.visibility = View.VISIBLE
            setTextOrHide(nativeAdView.callToActionView, nativeAd.callToAction)
            (nativeAdView.iconView as? ImageView)?.let {
                val logoImage = nativeAd.icon?.drawable
                it.visibility = if (logoImage != null) View.VISIBLE else View.GONE
                logoImage?.run { it.setImageDrawable(this) }
            }
            setTextOrHide(nativeAdView.priceView, nativeAd.price)
            setTextOrHide(nativeAdView.storeView, nativeAd.store)
            setTextOrHide(nativeAdView.bodyView, nativeAd.body)
            setTextOrHide(nativeAdView.advertiserView, nativeAd.advertiser)
            setTextOrHide(nativeAdView.headlineView, nativeAd.headline)
            nativeAdView.setNativeAd(nativeAd)
        }

        private fun setTextOrHide(view: View?, text: String?) {
            (view as? TextView)?.apply {
                // A null text makes the view INVISIBLE rather than GONE, so it keeps its space in
                // the layout; a null view or a view that is not a TextView is skipped.
                visibility = if (text != null) View.VISIBLE else View.INVISIBLE
                setText(text)
            }
        }
    }
    override fun show(adRequest: io.weldero.mobile.core.base.AdRequest) {
        val start = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobNativeFullScreen show start")
        adShowedListener = adRequest.adShowedListener
        adRequest.view
        val context = adRequest.context
        // The error code is picked by checkIndexShow: if it still passes, the block came from
        // another condition and SHOW_ERROR is sent; if it fails, REJECT_BY_FREQUENCY is sent.
        if (!isAllowShow() || !isReady()) {
            callWhenError(
                adShowedListener,
                if (checkIndexShow()) ErrorCode.SHOW_ERROR else ErrorCode.REJECT_BY_FREQUENCY
            )
            return
        }
        // Read once into a local because the field can be replaced by another load or cleared by
        // destroy.
        val nativeAd = nativeAd ?: run {
            callWhenError(adShowedListener, ErrorCode.SHOW_ERROR)
            return
        }
        val layoutView =
            LayoutInflater.from(context)
                .inflate(R.layout.weldero_admob_native_full, null) as NativeAdView

        // A failure while binding the views is only printed; the layout is still styled and shown
        // below.
        try {
            layoutView.mediaView = layoutView.findViewById(R.id.ad_media)
            layoutView.headlineView = layoutView.findViewById(R.id.ad_headline)
            layoutView.bodyView = layoutView.findViewById(R.id.ad_body)
            layoutView.callToActionView = layoutView.findViewById(R.id.ad_call_to_action)
            layoutView.iconView = layoutView.findViewById(R.id.ad_logo)
            layoutView.starRatingView = layoutView.findViewById(R.id.ad_stars)
            populateNativeAdView(layoutView, nativeAd)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // A value of -1 from these Utils getters means none is set, and the layout keeps its own
        // tint or background. When a color is set, the call-to-action button and the tv_ads label
        // get the same tint.
        if (Utils.getColorCTA(adRequest) != -1) {
            layoutView.findViewById<Button?>(R.id.ad_call_to_action)?.backgroundTintList =
                ColorStateList.valueOf(Utils.getColorCTA(adRequest))
            layoutView.findViewById<TextView?>(R.id.tv_ads)?.backgroundTintList =
                ColorStateList.valueOf(Utils.getColorCTA(adRequest))
        }
        if (Utils.getBackgroundResource(adRequest) != -1) {
            layoutView.setBackgroundResource(Utils.getBackgroundResource(adRequest))
        }

        adView = layoutView
        FullScreenAdActivity.startFullAd(
            context,
            AdFormat.Interstitial,
            layoutView,
            AdmobNativeFullScreenActivityListener(
                this,
                adRequest,
                start,
                context
            )
        )
    }
    /**
     * Rejects on frequency first, then reuses an ad that is already ready without loading again.
     * Otherwise it starts a new load whose result goes to AdmobNativeFullScreenListener, with
     * loadAfterShow passed on as showOnLoad.
     */
    override fun loadAndShow(loadAfterShow: Boolean, adRequest: io.weldero.mobile.core.base.AdRequest) {
        val start = System.currentTimeMillis()
        LogUtils.d("[Perf] AdmobNativeFullScreen loadAndShow start")
        if (!checkIndexShow()) {
            updateWhenAdRejectFrequency(adRequest)
            return
        }

        val context = adRequest.context
        if (isReady()) {
            updateWhenAdReady(loadAfterShow, adRequest, false)
            return
        }
        // Video assets in the native ad start muted.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val options = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        // In debug logging mode a fixed unit id replaces adCode.
        val adLoader = AdLoader.Builder(
            context, if (LogUtils.isDebug()) "ca-app-pub-3940256099942544/2247696110" else adCode
        )
            .forNativeAd { onNativeAdForLoad(start, this, it) }
            .withAdListener(
                AdmobNativeFullScreenListener(
                    ownerAd = this,
                    startTimeMillis = start,
                    adRequest = adRequest,
                    showOnLoad = loadAfterShow
                )
            )
            .withNativeAdOptions(options)
            .build()

        val prebidCode = prebidConfig?.partnerUnitIdBidderCode
        // The Prebid path runs only when isPrebid is true and a bidder code is configured. let
        // returns the Unit from loadPrebidDemand, which is non-null, so the direct loadAds for one
        // ad after ?: runs only when takeIf yields null.
        prebidAdHelper.takeIf { isPrebid() && prebidCode != null }
            ?.let {
                // In native Prebid test mode a fixed config id replaces the configured bidder
                // code.
                val customNativeAdUnit = CustomNativeAdUnit(
                    if (LogUtils.isNativePrebidTest()) "prebid-demo-banner-native-styles"
                    else prebidCode,
                    prebidAdHelper
                )
                prebidAdHelper.addNativeAssets(customNativeAdUnit)
                nativeAdUnit = customNativeAdUnit
                loadPrebidDemand(adRequest, adLoader)
            }
            ?: adLoader.loadAds(
                AdRequest.Builder().build(),
                1
            )

        // Pa_Requests is recorded here only for the non-Prebid path.
        if (!isPrebid()) {
            updateReportNet(Metrics.Pa_Requests)
        }
    }

    override fun isAllowShow(): Boolean {
        // Non-Prebid ads use the base rules plus isLoaded. Prebid ads instead need the show index
        // check, no interstitial currently showed, and a load within the last hour.
        return if (!isPrebid()) {
            isLoaded() && super.isAllowShow()
        } else {
            checkIndexShow()
                    && !BaseInterstitialAd.isAdShowed() // khong hien thong bao interstitial
                    && wasLoadTimeLessThanNHoursAgo(1) //= true khong qua 1 gio
        }
    }

    /**
     * Both branches need a stored nativeAd; the Prebid branch also needs isLoaded and a load under
     * one hour old, in place of the base check.
     */
    override fun isReady(): Boolean {
        return if (!isPrebid()) {
            nativeAd != null && super.isReady()
        } else {
            nativeAd != null && isLoaded() && wasLoadTimeLessThanNHoursAgo(1)
        }
    }

    override fun getPartnerId(): String = prebidAdHelper.bidderCode

    override fun isPrebid(): Boolean =
        prebidConfig?.prebidMethod == PrebidMethod.ADMOB

    /**
     * Runs after the base cleanup and also when the listener sees the ad close; nulling nativeAd
     * makes isReady fail until a later load stores a new ad.
     */
    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun getCurrentClassFullName(): String =
        Utils.changeClass("AdmobNativeFullScreen")
    //----------------------------------------------------------------------------------------------

    private fun loadPrebidDemand(
        adRequest: io.weldero.mobile.core.base.AdRequest,
        adLoader: AdLoader,
    ) {
        // A new single-thread executor is made for each load; the demand callback shuts it down,
        // and the timeout reads isShutdown to tell that demand has already answered.
        val executor = Executors.newSingleThreadExecutor()
        loadCompleted = false
        val start = System.currentTimeMillis()
        // addNetworkExtrasBundle passes an empty extras bundle to the PrebidNativeAdapter class
        // for this AdMob request.
        val adMobRequest = AdRequest.Builder()
            .addNetworkExtrasBundle(PrebidNativeAdapter::class.java, Bundle())
            .build()
        executor.execute { fetchPrebidDemand(this, adMobRequest, start, adLoader, adRequest, executor) }
        // No timeout is posted when timeDelay is 0 or below, so the demand callback alone ends the
        // load. With timeDelay 3000, onPrebidTimeout runs 3000 ms after this call.
        timeDelay.takeIf { it > 0 }?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                onPrebidTimeout(this, executor, adRequest)
            }, it)
        }
    }
}
