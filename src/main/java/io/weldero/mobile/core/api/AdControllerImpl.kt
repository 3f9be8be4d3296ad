/*
 * Routes public load, show and loadAndShow calls onto the wrapped WeldeRoAd. The convenience
 * overloads build an AdRequest from a context, key, optional view and listeners, then pass it to
 * the AdRequest overload. Each AdRequest overload first checks InitGate and reports NO_INIT to a
 * listener if initialization is not done. Loads run on the ad's background scope, where a request
 * may be queued behind one already loading for its key. Show work and banner attachment run on the
 * main scope.
 */
package io.weldero.mobile.core.api

import adloader.AdLoadListener
import adloader.BannerAttachTask
import adloader.ShowAdTask
import analytics.MetricsReporter
import android.content.Context
import android.view.ViewGroup
import app.init.InitGate
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.interfaces.AdLoaderListener
import io.weldero.mobile.core.interfaces.AdShowedListener
import io.weldero.mobile.core.interfaces.WeldeRoAdController
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.Metrics
import kotlinx.coroutines.launch

/**
 * Impl for AdController: Create, load, show ads
 */
class AdControllerImpl(private val ad: WeldeRoAd) : WeldeRoAdController {

    internal val showRequestTimes: MutableMap<Any, Any> = mutableMapOf()

    /**
     * Check if an ad is ready: a loaded ad of this placement is cached and still showable
     */
    override fun isReady(key: String): Boolean {
        // Returns false when no group has this id or its adNets are null, because the ?. chain
        // yields null there and == true turns that into false.
        return ad.adNetGroups.find { it.id == key }?.adNets?.any { it.cachedAd?.isReady() == true } == true
    }

    override fun load(context: Context, key: String, adLoaderListener: AdLoaderListener?) {
        // Built through the plain Builder, so isAllowLoadNext stays false and requestType stays
        // SINGLE.
        val request = AdRequest.Builder(context).adLoaderListener(adLoaderListener).build()
        load(key, request)
    }

    /**
     * Asynchronously create and load an ad
     */
    override fun load(key: String, adRequest: AdRequest) {
        // Before init the listener gets NO_INIT at once, and no coroutine, metric or load
        // follows.
        if (!InitGate.initialized) {
            adRequest.adLoaderListener?.onError(ErrorCode.NO_INIT)
            return
        }

        // The clone passed to loadAd below carries this wrapper in place of the caller's listener,
        // and the wrapper receives the original request.
        val adLoadListener = AdLoadListener(ad, adRequest, key)

        ad.scopeBackground.launch {
            // When enqueueIfLoading returns true, this coroutine stops before any Requests metric
            // is reported or any load starts.
            if (ad.enqueueIfLoading(adRequest, key)) {
                return@launch
            }

            val screenName = WeldeRoAd.resolveScreenName(adRequest.context)
            MetricsReporter.reportAdMetric(Metrics.Requests, key, screenName)
            LogUtils.d("loadAd ... from top with $key")
            // Starts with an empty list. The clone keeps the view, type, impression flag, showed
            // listener and isAllowLoadNext, but swaps in adLoadListener.
            ad.loadAd(key, arrayListOf(), adRequest.clone(adLoaderListener = adLoadListener))
        }
    }

    override fun load(context: Context, key: String) {
        load(context, key, null)
    }

    /**
     * Show an ad
     */
    override fun show(context: Context, key: String, view: ViewGroup?, adShowedListener: AdShowedListener?) {
        // Calls the AdRequest constructor directly, which gives the same result as build() on a
        // plain Builder.
        val request = AdRequest(
            AdRequest.Builder(context)
                .adShowedListener(adShowedListener)
                .withView(view)
        )
        show(key, request)
    }

    /**
     * Show an ad
     */
    override fun show(key: String, adRequest: AdRequest) {
        LogUtils.d("[Perf] WeldeRoAdController show start for key: $key")

        if (!InitGate.initialized) {
            adRequest.adShowedListener?.onError(ErrorCode.NO_INIT)
            return
        }
        // With a view, the attach task is launched before the show task, and both use the main
        // scope.
        if (adRequest.view != null) {
            val screenName = WeldeRoAd.resolveScreenName(adRequest.context)
            ad.scopeMain.launch { BannerAttachTask(key, adRequest.view, screenName).run() }
        }
        // ShowAdTask receives the launched coroutine's scope as well as this controller.
        ad.scopeMain.launch { ShowAdTask(this, this@AdControllerImpl, key, ad, adRequest).show() }
    }

    override fun show(context: Context, key: String, view: ViewGroup?) {
        show(context, key, view, null)
    }

    override fun show(context: Context, key: String) {
        show(context, key, null, null)
    }

    /**
     * Load & Show an ad
     */
    override fun loadAndShow(
        context: Context, key: String, view: ViewGroup?,
        adLoaderListener: AdLoaderListener?,
        adShowedListener: AdShowedListener?
    ) {
        // isAllowLoadNext(false) repeats the Builder default.
        val request = AdRequest(
            AdRequest.Builder(context)
                .adLoaderListener(adLoaderListener)
                .isAllowLoadNext(false)
                .adShowedListener(adShowedListener)
                .withView(view)
        )
        loadAndShow(key, request)
    }

    override fun loadAndShow(context: Context, key: String, view: ViewGroup?) {
        loadAndShow(context, key, view, null, null)
    }

    override fun loadAndShow(context: Context, key: String) {
        loadAndShow(context, key, null)
    }

    /**
     * Load & Show an ad
     */
    override fun loadAndShow(key: String, adRequest: AdRequest) {
        // Taken before the init check and the background hop, so the time passed on includes
        // any queue wait.
        val start = System.currentTimeMillis()
        LogUtils.d("[Perf] WeldeRoAdController loadAndShow start for key: $key")
        if (!InitGate.initialized) {
            // Only the load listener is told when both are set
            if (adRequest.adLoaderListener != null) {
                adRequest.adLoaderListener?.onError(ErrorCode.NO_INIT)
            } else {
                adRequest.adShowedListener?.onError(ErrorCode.NO_INIT)
            }
            return
        }
        if (adRequest.view != null) {
            val screenName = WeldeRoAd.resolveScreenName(adRequest.context)
            ad.scopeMain.launch { BannerAttachTask(key, adRequest.view, screenName).run() }
        }
        ad.scopeBackground.launch {
            if (ad.enqueueIfLoading(adRequest, key)) {
                return@launch
            }

            val screenName = WeldeRoAd.resolveScreenName(adRequest.context)
            MetricsReporter.reportAdMetric(Metrics.Requests, key, screenName)
            // Unlike load, the caller's request is passed on without cloning, together with the
            // start time taken above.
            ad.loadAndShowWithPassback(key, arrayListOf(), adRequest, start)
        }
    }
}
