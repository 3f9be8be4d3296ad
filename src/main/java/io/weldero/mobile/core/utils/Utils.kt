/*
 * Mostly stateless helpers; the one shared state is GEO, cached in memory and mirrored to
 * preferences through PrefsHelper. parseAdNetConfig turns one server entry into an AdNetLoader and
 * hands the nested adContent and prebidConfig objects to the private parsers. String codes become
 * enums through case-insensitive name matching. Each map writer pairs with one string reader that
 * uses the same field names, so renaming a field on one side means renaming it on the other. The
 * readers differ in how they handle failure, as noted at each.
 */
package io.weldero.mobile.core.utils

import admodel.AdAssetType
import admodel.AdNetLoader
import admodel.AdSourceType
import admodel.ImageType
import admodel.PrebidMethod
import admodel.PrebidNativeImageMode
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.Keep
import app.json.getStringOrNull
import app.network.JsonPoster
import com.applovin.mediation.MaxAd
import io.weldero.mobile.core.base.AdRequest
import io.weldero.mobile.core.base.BannerAdRequest
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow.Frequency
import io.weldero.mobile.core.base.IMARequest
import io.weldero.mobile.core.base.NativeAdRequest
import io.weldero.mobile.core.base.VastRequest
import io.weldero.mobile.core.interfaces.IAdModel
import io.weldero.mobile.core.models.AdContent
import io.weldero.mobile.core.models.AdData
import io.weldero.mobile.core.models.AdFormat
import io.weldero.mobile.core.models.NetType
import io.weldero.mobile.core.models.ORTBImpType
import io.weldero.mobile.core.models.PrebidConfig
import io.weldero.mobile.core.models.PrebidPartnerUnit
import io.weldero.mobile.core.models.VideoData
import io.weldero.mobile.report.FireBaseHelper
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.prebid.mobile.rendering.bidding.data.bid.Bid

/**
 * Shared helpers: app and device info, the server's string codes, config parsing and the JSON
 * forms of the frequency caches kept in preferences.
 */
@Keep
object Utils {

    /**
     * Country code from the geo lookup, "" until known. It is kept in preferences under
     * Constants.TAG_SAVE_GEO, so a later session starts with the last known country.
     */
    @Volatile
    var GEO: String = ""
        get() {
            // An empty cache reads preferences again on every get until a non-empty value arrives.
            // A read made before PrefsHelper is initialized returns "" without caching anything.
            if (field.isEmpty() && PrefsHelper.isInitialized) {
                field = PrefsHelper.sharedPreferences.getString(Constants.TAG_SAVE_GEO, null) ?: ""
            }
            return field
        }
        set(value) {
            field = value
            // Before PrefsHelper is initialized, the value lives only in memory for this session.
            // Setting "" also stores "", which the getter treats as unknown.
            if (PrefsHelper.isInitialized) PrefsHelper.saveString(Constants.TAG_SAVE_GEO, value)
        }

    /**
     * Returns an empty Bundle when the manifest declares no meta-data, so callers never get null.
     */
    fun getMetaData(context: Context): Bundle =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData ?: Bundle()

    /**
     * "" when the package has no versionName.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /**
     * Large and xlarge screen classes count as tablets; normal and small ones do not.
     */
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Asks the backend whether this device is an admin or publisher test device and sets the
     * LogUtils flags from the answer; a failed check leaves them as they are.
     */
    suspend fun loadListDevice(context: Context, publisherId: String?) {
        // ANDROID_ID identifies the device to the backend together with publisherId.
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        JsonPoster().postJsonSuspend(Constants.createURLLoadListDevice(), deviceId, publisherId)
            .onSuccess {
                LogUtils.isAdminMode = it.isAmDevice
                LogUtils.isPubDevice = it.isPubDevice
            }
            .onFailure { LogUtils.d("loadListDevice failed: ${it.message}") }
    }

    /**
     * Builds the loader of one waterfall entry from the server's config object. Missing required
     * fields (configId, partnerId, adFormat) throw.
     */
    fun parseAdNetConfig(json: JSONObject, iAdModel: IAdModel, hasAdConfig: Boolean): AdNetLoader {
        // An unknown adFormat code becomes Custom instead of failing. partnerUnitFormat takes this
        // same format when getStringOrNull yields null for it.
        val adFormat = convertToAdFormat(json.getString("adFormat"))
        // Defaults for missing keys: timeDelay -1; timeoutMs, maxShowTime and intervalMs 0;
        // earningValueScale 1.0; ids and codes "". isEnabled copies hasAdConfig. A partnerUnitType
        // naming no AdSourceType throws NoSuchElementException, while a null one gives Direct.
        // ortbImpType becomes the ORTBImpType whose type equals the value (0 when absent), or null
        // when none matches.
        return AdNetLoader(
            netTypeAd = convertToNetType(json.getString("partnerId"))
                ?: throw IllegalArgumentException("unknown partnerId ${json.getString("partnerId")}"),
            adFormat = adFormat,
            partnerUnitFormat = json.getStringOrNull("partnerUnitFormat")?.let { convertToAdFormat(it) } ?: adFormat,
            id = json.optString("partnerUnitId", ""),
            adCode = json.optString("adCode", ""),
            appKeyId = json.optString("appKeyId", ""),
            timeDelay = json.optLong("timeDelay", -1L),
            timeoutMs = json.optLong("timeoutMs", 0L),
            maxShowTime = json.optLong("maxShowTime", 0L),
            intervalMs = json.optLong("intervalMs", 0L),
            configId = json.getString("configId"),
            isEnabled = hasAdConfig,
            iAdModel = iAdModel,
            adContent = json.optJSONObject("adContent")?.let { parseAdContent(it) },
            partnerUnitType = json.getStringOrNull("partnerUnitType")?.let { type ->
                AdSourceType.values().first { it.name.equals(type, true) }
            } ?: AdSourceType.Direct,
            vastContent = json.getStringOrNull("vastContent"),
            prebidConfig = json.optJSONObject("prebidConfig")?.let { parsePrebidConfig(it) },
            ortbImpType = json.optLong("ortbImpType", 0L).let { t -> ORTBImpType.values().firstOrNull { it.type == t } },
            requestJson = json.optJSONObject("requestJson"),
            earningValueScale = json.optDouble("earningValueScale", 1.0)
        )
    }

    private fun parseAdContent(json: JSONObject): AdContent {
        // A missing data object, or a missing title, body, icon, logo or url inside it, throws
        // JSONException. Video strings default to "". closeTime is null both when absent and when
        // explicitly JSON null, so 0 stays a real value.
        val data = json.getJSONObject("data")
        return AdContent(
            format = json.optString("format", ""),
            type = json.optString("type", ""),
            data = AdData(
                title = data.getString("title"),
                body = data.getString("body"),
                icon = data.getString("icon"),
                video = data.optJSONObject("video")?.let {
                    VideoData(it.optString("url", ""), it.optString("format", ""), it.optString("vastContent", ""))
                },
                image = data.getStringOrNull("image"),
                cta = data.getStringOrNull("cta"),
                closeTime = if (data.has("closeTime") && !data.isNull("closeTime")) data.getLong("closeTime") else null,
                logo = data.getString("logo"),
                url = data.getString("url"),
                html = data.getStringOrNull("html"),
                isTestAd = data.optBoolean("isTestAd", false)
            )
        )
    }

    private fun parsePrebidConfig(json: JSONObject): PrebidConfig {
        // A null or unknown asset type name gives AdAssetType.Other; names are matched
        // case-insensitively.
        fun assetType(key: String) =
            json.getStringOrNull(key)?.let { v -> AdAssetType.values().firstOrNull { it.name.equals(v, true) } }
                ?: AdAssetType.Other
        // Absent arrays count as empty, giving no partner units and no image modes.
        val units = json.optJSONArray("partnerUnits") ?: JSONArray()
        val modes = json.optJSONArray("listImageMode") ?: JSONArray()
        // title and description default to -1 and cta to true when absent. prebidMethod falls back
        // to NO_AD_SERVER for a null or unknown name.
        return PrebidConfig(
            title = json.optInt("title", -1),
            description = json.optInt("description", -1),
            sponsored = json.optBoolean("sponsored", false),
            cta = json.optBoolean("cta", true),
            media = assetType("media"),
            typePrebid = assetType("typePrebid"),
            partnerUnits = (0 until units.length()).map {
                // Partner units keep array order, so when a bidderCode repeats, getWinningPartner
                // returns the earliest unit.
                val unit = units.getJSONObject(it)
                PrebidPartnerUnit(unit.optString("partnerUnitId", ""), unit.optString("bidderCode", ""))
            }.toMutableList(),
            listImageMode = (0 until modes.length()).mapNotNull {
                // An image mode whose type names no ImageType is dropped, so the list can be
                // shorter than the array. Missing minWidth and minHeight read as 0.
                val mode = modes.getJSONObject(it)
                val type = ImageType.values().firstOrNull { t -> t.name.equals(mode.optString("type"), true) }
                type?.let { t -> PrebidNativeImageMode(t, mode.optInt("minWidth", 0), mode.optInt("minHeight", 0)) }
            },
            partnerUnitIdMediation = json.getStringOrNull("partnerUnitIdMediation"),
            customFormatId = json.getStringOrNull("customFormatId"),
            prebidMethod = json.getStringOrNull("prebidMethod")?.let { m ->
                PrebidMethod.values().firstOrNull { it.name.equals(m, true) }
            } ?: PrebidMethod.NO_AD_SERVER,
            appKeyIdMediation = json.getStringOrNull("appKeyIdMediation"),
            partnerUnitIdBidderCode = json.getStringOrNull("partnerUnitIdBidderCode")
        )
    }

    /**
     * Version of a config: a new configId or updatedAt means the cached entry is stale.
     */
    fun configTimeUpdateKey(json: JSONObject): String =
        json.optString("configId", "") + "|" + json.optString("updatedAt", "")

    /**
     * Takes over the display settings of a newer, equivalent config.
     */
    fun applyFrom(target: PrebidConfig, source: PrebidConfig?) {
        // A null source leaves target unchanged. Partner units, image modes, method and the
        // mediation ids are never copied.
        source ?: return
        target.title = source.title
        target.description = source.description
        target.sponsored = source.sponsored
        target.cta = source.cta
        target.media = source.media
        target.typePrebid = source.typePrebid
    }

    /**
     * Query part naming the configIds to skip (passback), e.g. "skipConfigs=a,b"; "" for none.
     */
    fun convertToSkipConfigs(list: List<String>): String =
        if (list.isEmpty()) "" else "skipConfigs=" + list.joinToString(",") { URLEncoder.encode(it, "UTF-8") }

    /**
     * Server partner code to NetType; null for an unknown code.
     */
    fun convertToNetType(code: String): NetType? =
        NetType.values().firstOrNull { toNetTypeStringValue(it).equals(code.trim(), true) }

    /**
     * Weldero is matched and written as "direct"; every other NetType uses its lowercased name.
     * convertToNetType compares against this after trimming the code, ignoring case, and the first
     * equal type wins.
     */
    fun toNetTypeStringValue(netType: NetType): String =
        if (netType == NetType.Weldero) "direct" else netType.name.lowercase()

    /**
     * Server format code to AdFormat; an unknown code is Custom.
     */
    fun convertToAdFormat(code: String): AdFormat =
        AdFormat.values().firstOrNull { toAdFormatString(it).equals(code.trim(), true) } ?: AdFormat.Custom

    /**
     * convertToAdFormat matches against this after trimming, ignoring case. For example, " Banner
     * " gives AdFormat.Banner, while "foo" falls to Custom.
     */
    fun toAdFormatString(format: AdFormat): String = format.name.lowercase()

    /**
     * -1 for a null request or for a type without a CTA color.
     */
    fun getColorCTA(request: AdRequest?): Int = when (request) {
        is BannerAdRequest -> request.colorCTA
        is NativeAdRequest -> request.colorCTA
        is IMARequest -> request.colorCTA
        is VastRequest -> request.colorCTA
        else -> -1
    }

    /**
     * -1 for a null request or for any type other than banner and native.
     */
    fun getBackgroundResource(request: AdRequest?): Int = when (request) {
        is BannerAdRequest -> request.backgroundResource
        is NativeAdRequest -> request.backgroundResource
        else -> -1
    }

    /**
     * A non-banner or null request gets the Small tag; getNativeSize likewise gives Small for
     * non-native requests.
     */
    fun getBannerSize(request: AdRequest?): BannerAdRequest.AdTag =
        (request as? BannerAdRequest)?.tag ?: BannerAdRequest.AdTag.Small

    fun getNativeSize(request: AdRequest?): NativeAdRequest.Type =
        (request as? NativeAdRequest)?.sizeType ?: NativeAdRequest.Type.Small

    /**
     * Stable partner label of an ad class (it also keys the class's frequency map), unlike the
     * class name, which shrinking may change.
     */
    fun changeClass(name: String): String = name

    fun toUnit(micros: Long): Double = micros.toDouble()

    fun sendEventAdImpression(bundle: Bundle) {
        FireBaseHelper.sendEvent("ad_impression", bundle)
    }

    /**
     * True when MAX filled the ad through the Prebid custom network.
     */
    fun isPrebid(ad: MaxAd): Boolean = ad.networkName.equals("Prebid", true)

    /**
     * partnerUnitId of the partner unit whose bidder won the auction.
     */
    fun getWinningPartner(bid: Bid?, config: PrebidConfig?): String? {
        // Null when the bid, its prebid data or its targeting is missing, or when targeting has no
        // hb_bidder key.
        val bidder = bid?.prebid?.targeting?.get("hb_bidder") ?: return null
        // The first unit with the winning bidderCode wins, so duplicates resolve by array order.
        // No match gives null.
        return config?.partnerUnits?.firstOrNull { it.bidderCode == bidder }?.partnerUnitId
    }

    fun openUrl(context: Context, url: String?) {
        if (url.isNullOrBlank()) return
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. With no app to
            // handle the url, only a log line results; other exceptions still propagate.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            LogUtils.d("openUrl: no activity for $url")
        }
    }

    /**
     * Keeps list order and writes status as its value, a field that parsePrebidConfig does not
     * read back.
     */
    fun convertToJsonArray(list: List<PrebidPartnerUnit>): JSONArray {
        val array = JSONArray()
        list.forEach {
            array.put(
                JSONObject()
                    .put("partnerUnitId", it.partnerUnitId)
                    .put("bidderCode", it.bidderCode)
                    .put("status", it.status.value)
            )
        }
        return array
    }

    /**
     * "placement/unit" to (placement, unit); without a slash both are the whole value.
     */
    fun splitSlash(value: String): Pair<String, String> =
        Pair(value.substringBefore("/"), value.substringAfter("/"))

    /**
     * Field names here must match jsonToFrequency. skipConfigMapToString adds a "key" field to the
     * same object.
     */
    private fun frequencyToJson(frequency: Frequency): JSONObject = JSONObject()
        .put("maxTime", frequency.maxTime)
        .put("maxShow", frequency.maxShow)
        .put("timeStart", frequency.timeStart)
        .put("countShow", frequency.countShow)

    /**
     * Missing maxTime and maxShow read as -1; missing timeStart and countShow read as 0.
     */
    private fun jsonToFrequency(json: JSONObject) = Frequency(
        maxTime = json.optLong("maxTime", -1),
        maxShow = json.optLong("maxShow", -1),
        timeStart = json.optLong("timeStart", 0L),
        countShow = json.optLong("countShow", 0L)
    )

    /**
     * Both overloads take a Map, so JvmName gives them distinct JVM names. Without it, the two
     * signatures clash after erasure.
     */
    @JvmName("frequencyMapToString")
    fun mapToString(map: Map<String, Frequency>): String {
        val json = JSONObject()
        map.forEach { (key, value) -> json.put(key, frequencyToJson(value)) }
        return json.toString()
    }

    @JvmName("skipAdUnitMapToString")
    fun mapToString(map: Map<String, SkipAdUnit>): String {
        val json = JSONObject()
        // Field names must match stringToMapSkipAdUnit, which reads each missing field as 0.
        map.forEach { (key, value) ->
            json.put(
                key, JSONObject()
                    .put("maxShow", value.maxShow)
                    .put("maxTime", value.maxTime)
                    .put("currentShow", value.currentShow)
                    .put("startTime", value.startTime)
            )
        }
        return json.toString()
    }

    /**
     * Each id maps to an array of its pairs in list order. Each pair is written as its Frequency
     * fields plus "key", which holds the pair's first value.
     */
    fun skipConfigMapToString(map: Map<String, CopyOnWriteArrayList<Pair<String, Frequency>>>): String {
        val json = JSONObject()
        map.forEach { (id, list) ->
            val array = JSONArray()
            list.forEach { array.put(frequencyToJson(it.second).put("key", it.first)) }
            json.put(id, array)
        }
        return json.toString()
    }

    /**
     * Unreadable text gives an empty map.
     */
    fun stringToMap(value: String): MutableMap<String, Frequency> {
        val map = mutableMapOf<String, Frequency>()
        // The text is parsed inside runCatching. Unreadable text leaves the map empty, but if a
        // later value is not an object, the entries read before it are kept.
        runCatching {
            val json = JSONObject(value)
            json.keys().forEach { key -> map[key] = jsonToFrequency(json.getJSONObject(key)) }
        }
        return map
    }

    fun stringToMapSkipAdUnit(value: String): HashMap<String, SkipAdUnit> {
        val map = hashMapOf<String, SkipAdUnit>()
        // Same partial behaviour as stringToMap: entries read before a bad value stay in the map.
        runCatching {
            val json = JSONObject(value)
            json.keys().forEach { key ->
                val item = json.getJSONObject(key)
                map[key] = SkipAdUnit(
                    item.optLong("maxShow", 0L),
                    item.optLong("maxTime", 0L),
                    item.optLong("currentShow", 0L),
                    item.optLong("startTime", 0L)
                )
            }
        }
        return map
    }

    /**
     * Null for unreadable text.
     */
    fun stringToMapTimeOutAndMaxShow(value: String): HashMap<String, CopyOnWriteArrayList<Pair<String, Frequency>>>? =
        runCatching {
            // Unlike the other readers, any bad entry, such as one without "key", discards the
            // whole result as null.
            val json = JSONObject(value)
            val map = hashMapOf<String, CopyOnWriteArrayList<Pair<String, Frequency>>>()
            json.keys().forEach { id ->
                val array = json.getJSONArray(id)
                // Each array rebuilds its pair list in stored order.
                map[id] = CopyOnWriteArrayList((0 until array.length()).map {
                    val item = array.getJSONObject(it)
                    item.getString("key") to jsonToFrequency(item)
                })
            }
            map
        }.getOrNull()
}
