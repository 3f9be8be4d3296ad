/*
 * Holds one ad network entry of an ad model and turns a load or show request into an ad from the
 * matching network adapter. handleAd reuses cachedAd when one is present. Otherwise it picks an
 * AdNetwork from partnerUnitType, then netTypeAd, then adFormat, and hands it to showAd or
 * loadAdFromNetwork. Both of those go through dispatchAd, which builds the adapter parameters,
 * looks the adapter up in AdapterController, creates the ad, stamps its timing and runs the load
 * or show action. A route with no adapter, or an adapter that creates no ad, ends in rejectAd,
 * which appends configId to the reject list shared with iAdModel and reports the error to the
 * request's listener.
 */
package admodel

import adapter.AdapterController
import app.networks.AdNetwork
import io.weldero.mobile.core.adapter.AdapterCreateAdParam
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BaseAd
import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.ErrorCode
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.ORTBImpType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.models.PrebidPartnerUnit
import io.weldero.mobile.core.utils.LogUtils
import io.weldero.mobile.report.ReportAdNet

import org.json.JSONObject

/**
 * Meets ReportAdNet by forwarding its own fields or those of iAdModel. Each instance logs its net
 * type, delay, source type and both formats when built.
 */
class AdNetLoader(
    val netTypeAd: NetType,
    val adFormat: AdFormat,
    val partnerUnitFormat: AdFormat,
    val id: String,
    val adCode: String,
    val appKeyId: String,
    val timeDelay: Long,
    val timeoutMs: Long,
    val maxShowTime: Long,
    val intervalMs: Long,
    override val configId: String,
    val isEnabled: Boolean,
    val iAdModel: IAdModel,
    val adContent: AdContent?,
    val partnerUnitType: AdSourceType,
    var vastContent: String?,
    val prebidConfig: PrebidConfig?,
    val ortbImpType: ORTBImpType?,
    val requestJson: JSONObject?,
    override val earningValueScale: Double
) : ReportAdNet {
    override val typeNet: NetType get() = netTypeAd

    override val adUnit: String get() = iAdModel.adUnit

    /**
     * Returns the model's own list, so configIds that rejectAd adds from any loader sharing this
     * iAdModel show up here.
     */
    override val listAdReject: MutableList<String> get() = iAdModel.listAdReject

    /**
     * Empty when there is no prebidConfig or when it has no partner units.
     */
    override val listBidder: List<PrebidPartnerUnit> get() = prebidConfig?.partnerUnits.orEmpty()

    /**
     * Stays at -1 until a caller sets it.
     */
    override var configIndex: Long = -1L

    override val format: AdFormat get() = adFormat

    /**
     * When set, handleAd calls show or load on this ad and skips adapter lookup, ad creation and
     * the timing stamp.
     */
    @JvmField
    var cachedAd: BaseAd? = null
    /**
     * While true, requestLoad stores the request in pendingRequest instead of loading.
     */
    @JvmField
    var deferred = false

    /**
     * Holds only the latest deferred request, because each deferred requestLoad overwrites the one
     * before.
     */
    @JvmField
    var pendingRequest: AdRequest? = null

    init {
        LogUtils.d("AdNet : ${netTypeAd} timeDelay = $timeDelay partnerUnitType = $partnerUnitType adFormat = $adFormat partnerUnitFormat = $partnerUnitFormat")
    }

    /**
     * Identity uses only net type, id, ad format and source type. Two loaders that differ in
     * configId, timing or content still count as equal; equalsIgnoreClicked compares those as
     * well.
     */
    override fun equals(other: Any?): Boolean {
        return (other is AdNetLoader) &&
                other.netTypeAd == netTypeAd &&
                other.id == id &&
                other.adFormat == adFormat &&
                other.partnerUnitType == partnerUnitType
    }

    /**
     * Compares the full configuration: configId plus every constructor field except iAdModel,
     * requestJson and earningValueScale, returning false at the first mismatch. configIndex,
     * cachedAd, deferred and pendingRequest are not compared. vastContent is compared, and
     * handleAd may rewrite it for Weldero video, so after such a request a loader can stop
     * matching an otherwise identical loader that was never used.
     */
    fun equalsIgnoreClicked(other: AdNetLoader): Boolean {
        return if (other.configId != configId) {
            false
        } else if (other.netTypeAd != netTypeAd) {
            false
        } else if (other.adFormat != adFormat) {
            false
        } else if (other.partnerUnitFormat != partnerUnitFormat) {
            false
        } else if (other.id != id) {
            false
        } else if (other.timeDelay != timeDelay) {
            false
        } else if (other.timeoutMs != timeoutMs) {
            false
        } else if (other.maxShowTime != maxShowTime) {
            false
        } else if (other.intervalMs != intervalMs) {
            false
        } else if (other.isEnabled != isEnabled) {
            false
        } else if (other.adCode != adCode) {
            false
        } else if (other.appKeyId != appKeyId) {
            false
        } else if (other.partnerUnitType != partnerUnitType) {
            false
        } else if (other.vastContent != vastContent) {
            false
        } else if (other.adContent != adContent) {
            false
        } else if (other.prebidConfig != prebidConfig) {
            false
        } else if (other.ortbImpType != ortbImpType) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        // Only the fields equals compares, so equal loaders hash alike whatever their state.
        var result = netTypeAd.hashCode()
        // Each step multiplies by 31 and adds the next field's hash, so the result is ((h(net) *
        // 31 + h(id)) * 31 + h(format)) * 31 + h(sourceType), wrapping on Int overflow.
        result = 31 * result + id.hashCode()
        result = 31 * result + adFormat.hashCode()
        result = 31 * result + partnerUnitType.hashCode()
        return result
    }

    /**
     * One listener per loader, built with this loader and passed as cacheListener to every ad that
     * dispatchAd creates.
     */
    private val cacheListener = AdCacheListener(this)

    /**
     * Creates a new ad through dispatchAd and calls loadAndShow on it; showing a cachedAd is
     * handled by handleAd instead.
     */
    fun showAd(adNet: AdNetwork, adRequest: AdRequest) {
        dispatchAd(adNet, adRequest) { ad, request ->
            ad.loadAndShow(request)
        }
    }

    /**
     * Creates a new ad through dispatchAd and only loads it.
     */
    fun loadAdFromNetwork(adNet: AdNetwork, adRequest: AdRequest) {
        LogUtils.d("[Adapter] adapterLoadAd called - adapterName: $adNet")
        dispatchAd(adNet, adRequest) { ad, request ->
            ad.load(request)
        }
    }

    /**
     * The steps run in a fixed order: build parameters, look up the adapter, create the ad, attach
     * this loader and timing, then act. A missing adapter or a null ad stops at rejectAd, and the
     * action never runs. The parameters are built before the lookup, so they are built on the
     * rejecting paths too.
     */
    private inline fun dispatchAd(
        adNet: AdNetwork,
        adRequest: AdRequest,
        adAction: (BaseAd, AdRequest) -> Unit
    ) {
        // timeDelay feeds timeDelay and timeoutMs feeds timeOut; the two are easy to swap.
        val createAdParam = AdapterCreateAdParam(
            id = id,
            adCode = adCode,
            appKeyId = appKeyId,
            timeDelay = timeDelay,
            timeOut = timeoutMs,
            maxShow = maxShowTime,
            cacheListener = cacheListener,
            prebidConfig = prebidConfig,
            adContent = adContent,
            typeORTB = ortbImpType,
            impOrtbConfig = requestJson,
            vastContent = vastContent,
            adRequest = adRequest
        )
        // Keyed by AdNetwork; if the chosen network has no entry, the ad is rejected as an
        // unsupported format.
        val adapter = AdapterController.adapters[adNet]
        LogUtils.d("[Adapter] adapterHandleAd called - adapter: $adapter partnerUnitFormat $partnerUnitFormat adFormat :$adFormat")
        if (adapter == null) {
            rejectAd(adRequest)
            return
        }

        // Both the loader's format and the partner unit format go to the adapter; a null return is
        // treated the same as a missing adapter.
        val ad = adapter.createAd(adFormat, partnerUnitFormat, createAdParam)
        if (ad == null) {
            rejectAd(adRequest)
            return
        }
        // Runs before the action, so the ad already carries this loader when load or show starts.
        ad.updateNetType(this)
        ad.timing.apply {
            // The start time is taken after adapter lookup and creation, right before the action,
            // so that setup falls outside the timing.
            startTime = System.currentTimeMillis()
            // The screen name is resolved from the request's context at dispatch time.
            screenName = WeldeRoAd.resolveScreenName(adRequest.context)
        }
        adAction(ad, adRequest)
    }

    /**
     * Always reports NOT_SUPPORT_AD_FORMAT, whichever route failed. configId is appended on every
     * call, so the same id can appear more than once. It is recorded even when the request has no
     * listener, in which case onError is skipped.
     */
    fun rejectAd(adRequest: AdRequest) {
        val errorCode = ErrorCode.NOT_SUPPORT_AD_FORMAT
        iAdModel.listAdReject.add(configId)
        errorCode.rejectList = iAdModel.listAdReject
        adRequest.adLoaderListener?.onError(errorCode)
    }

    /**
     * Load-only entry: goes straight to handleAd with isShowAd false unless deferred is set.
     */
    fun requestLoad(adRequest: AdRequest) {
        if (!deferred) {
            handleAd(false, adRequest)
        } else {
            pendingRequest = adRequest
        }
    }

    /**
     * isShowAd chooses between two routing tables that map the same source and net types to the
     * same AdNetwork; one calls showAd and the other loadAdFromNetwork. For example, source type
     * Direct with net type MAX and isShowAd false ends in loadAdFromNetwork(AdNetwork.AppLovin,
     * ...).
     */
    fun handleAd(isShowAd: Boolean, adRequest: AdRequest) {
        if (cachedAd != null) {
            LogUtils.d("has cache with key ${iAdModel.adUnit}")
            if (isShowAd) {
                // The cached ad gets show, not loadAndShow as a newly created ad does.
                cachedAd?.show(adRequest)
            } else {
                cachedAd?.load(adRequest)
            }
            return
        }
        if (isShowAd) {
            // Direct sources route by net type; only Weldero also looks at the ad format.
            when (partnerUnitType) {
                AdSourceType.Direct -> {
                    when (netTypeAd) {
                        NetType.Admob -> showAd(AdNetwork.Google, adRequest)
                        NetType.MAX -> showAd(AdNetwork.AppLovin, adRequest)
                        NetType.Prebid -> showAd(AdNetwork.Prebid, adRequest)
                        NetType.ORTB -> showAd(AdNetwork.ORTB, adRequest)
                        // Weldero splits by format: offer walls and video get their own adapters,
                        // and every other format goes to the Direct adapter.
                        NetType.Weldero -> {
                            when (adFormat) {
                                AdFormat.OfferWall -> {
                                    showAd(AdNetwork.OfferWall, adRequest)
                                }
                                AdFormat.Video -> {
                                    // A blank or null vastContent is replaced by the VAST from
                                    // adContent. The field is changed in place, so later calls and
                                    // equalsIgnoreClicked see the new value.
                                    vastContent = vastContent.takeUnless { it.isNullOrBlank() }
                                        ?: adContent?.data?.video?.vastContent
                                    showAd(AdNetwork.Ima, adRequest)
                                }
                                else -> {
                                    showAd(AdNetwork.Direct, adRequest)
                                }
                            }
                        }
                        // RTB and Outbrain have no adapter route and are always rejected.
                        NetType.RTB -> rejectAd(adRequest)
                        NetType.Fan -> showAd(AdNetwork.Fan, adRequest)
                        NetType.Unity -> showAd(AdNetwork.Unity, adRequest)
                        NetType.Pangle -> showAd(AdNetwork.Pangle, adRequest)
                        NetType.IMA -> showAd(AdNetwork.Ima, adRequest)
                        NetType.Appodeal -> showAd(AdNetwork.Appodeal, adRequest)
                        NetType.Outbrain -> rejectAd(adRequest)
                        NetType.Vungle -> showAd(AdNetwork.Vungle, adRequest)
                        NetType.Yandex -> showAd(AdNetwork.Yandex, adRequest)
                        NetType.Mintegral -> showAd(AdNetwork.Mintegral, adRequest)
                        NetType.InMobi -> showAd(AdNetwork.InMobi, adRequest)
                    }
                }
                // Prebid and ORTB source types route by source type alone and ignore netTypeAd.
                AdSourceType.Prebid -> {
                    showAd(AdNetwork.Prebid, adRequest)
                }
                // As in the load branch, VAST sources always go through IMA, whatever the net type.
                AdSourceType.VAST -> {
                    showAd(AdNetwork.Ima, adRequest)
                }
                AdSourceType.ORTB -> {
                    showAd(AdNetwork.ORTB, adRequest)
                }
                else -> {
                    // Remaining source types fall back to ORTB or IMA by net type.
                    when (netTypeAd) {
                        NetType.ORTB -> showAd(AdNetwork.ORTB, adRequest)
                        // Weldero under a non-listed source type has no fallback adapter, so it is
                        // rejected.
                        NetType.Weldero -> rejectAd(adRequest)
                        else -> showAd(AdNetwork.Ima, adRequest)
                    }
                }
            }
        } else {
            // The load branch mirrors the show branch route for route, with loadAdFromNetwork in
            // place of showAd.
            LogUtils.d("processLoadAd ${this.partnerUnitType}")
            LogUtils.d("getRejectList of AdNet ${iAdModel.adUnit} : ${iAdModel.listAdReject}")
            LogUtils.d("[Adapter] handleLoadAd called - partnerUnitType: $partnerUnitType - netTypeAd: $netTypeAd")
            when (partnerUnitType) {
                AdSourceType.Direct -> {
                    when (netTypeAd) {
                        NetType.Admob -> loadAdFromNetwork(AdNetwork.Google, adRequest)
                        NetType.MAX -> loadAdFromNetwork(AdNetwork.AppLovin, adRequest)
                        NetType.Prebid -> loadAdFromNetwork(AdNetwork.Prebid, adRequest)
                        NetType.ORTB -> loadAdFromNetwork(AdNetwork.ORTB, adRequest)
                        NetType.Weldero -> {
                            when (adFormat) {
                                AdFormat.OfferWall -> {
                                    loadAdFromNetwork(AdNetwork.OfferWall, adRequest)
                                }
                                AdFormat.Video -> {
                                    // Same VAST fill as in the show branch. A blank vastContent
                                    // such as "  " is replaced by the VAST in adContent, and
                                    // becomes null when adContent or its video part is missing.
                                    vastContent = vastContent.takeUnless { it.isNullOrBlank() }
                                        ?: adContent?.data?.video?.vastContent
                                    loadAdFromNetwork(AdNetwork.Ima, adRequest)
                                }
                                else -> {
                                    loadAdFromNetwork(AdNetwork.Direct, adRequest)
                                }
                            }
                        }
                        // RTB and Outbrain are rejected here as well, with no adapter lookup.
                        NetType.RTB -> rejectAd(adRequest)
                        NetType.Fan -> loadAdFromNetwork(AdNetwork.Fan, adRequest)
                        NetType.Unity -> loadAdFromNetwork(AdNetwork.Unity, adRequest)
                        NetType.Pangle -> loadAdFromNetwork(AdNetwork.Pangle, adRequest)
                        NetType.IMA -> loadAdFromNetwork(AdNetwork.Ima, adRequest)
                        NetType.Appodeal -> loadAdFromNetwork(AdNetwork.Appodeal, adRequest)
                        NetType.Outbrain -> rejectAd(adRequest)
                        NetType.Vungle -> loadAdFromNetwork(AdNetwork.Vungle, adRequest)
                        NetType.Yandex -> loadAdFromNetwork(AdNetwork.Yandex, adRequest)
                        NetType.Mintegral -> loadAdFromNetwork(AdNetwork.Mintegral, adRequest)
                        NetType.InMobi -> loadAdFromNetwork(AdNetwork.InMobi, adRequest)
                    }
                }
                AdSourceType.Prebid -> {
                    loadAdFromNetwork(AdNetwork.Prebid, adRequest)
                }
                // VAST sources always load through IMA, whatever the net type.
                AdSourceType.VAST -> {
                    loadAdFromNetwork(AdNetwork.Ima, adRequest)
                }
                AdSourceType.ORTB -> {
                    loadAdFromNetwork(AdNetwork.ORTB, adRequest)
                }
                else -> {
                    // Remaining source types fall back to ORTB or IMA by net type.
                    when (netTypeAd) {
                        NetType.ORTB -> loadAdFromNetwork(AdNetwork.ORTB, adRequest)
                        // Weldero under an unlisted source type is rejected when loading too.
                        NetType.Weldero -> rejectAd(adRequest)
                        else -> loadAdFromNetwork(AdNetwork.Ima, adRequest)
                    }
                }
            }
        }
    }
}
