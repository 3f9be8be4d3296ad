/*
 * Keeps a list of (config key, Frequency) pairs for each id, loaded lazily from preferences and
 * written back asynchronously after each change. putFrequency drops expired entries and any entry
 * with the same key before adding the new one. retainFrequencies keeps only entries that still
 * match a given FrequencyConfig list and reports whether any were removed. Both launch
 * saveSkipConfig on WeldeRoAd.scopeBackground, so the stored copy can lag behind the in-memory
 * map.
 */
package io.weldero.mobile.core.utils

import app.network.FrequencyConfig
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow.Frequency
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

object SkipConfigStore {

    val skipConfigMap: Lazy<HashMap<String, CopyOnWriteArrayList<Pair<String, Frequency>>>> =
        lazy {
            val stringTimeOutAndMax =
                PrefsHelper.sharedPreferences.getString("KEY_SKIP_CONFIG_UNIT", null)
            if (stringTimeOutAndMax != null) {
                // A string that fails to parse gives an empty map, just as a missing one does.
                Utils.stringToMapTimeOutAndMaxShow(stringTimeOutAndMax) ?: hashMapOf()
            } else {
                hashMapOf()
            }
        }

    fun isFrequencyExpired(item: Pair<String, Frequency>): Boolean {
        val startTime = item.second.timeStart
        val maxDuration = item.second.maxTime
        // Example: timeStart 1000 with maxTime 500 counts as expired once the clock passes 1500.
        return (maxDuration + startTime) < System.currentTimeMillis()
    }

    fun isSameKey(configId: String, item: Pair<String, Frequency>): Boolean {
        return item.first == configId
    }

    fun matchesFrequency(
        listFrequency: List<FrequencyConfig>,
        item: Pair<String, Frequency>
    ): Boolean {
        return listFrequency.any {
            item.first == it.configId &&
                    item.second.maxTime == it.maxImpressionTime &&
                    item.second.maxShow == it.maxImpressionsPerUser
        }
    }

    fun putFrequency(id: String, key: String, frequency: Frequency) {
        skipConfigMap.value[id]?.removeAll { isFrequencyExpired(it) }
        // getOrPut creates the list on first use, so the add below finds a list.
        skipConfigMap.value.getOrPut(id) { CopyOnWriteArrayList() }.removeAll {
            isSameKey(key, it)
        }
        skipConfigMap.value[id]?.add(key to frequency)
        WeldeRoAd.scopeBackground.launch {
            saveSkipConfig()
        }
    }

    fun retainFrequencies(id: String, listFrequency: ArrayList<FrequencyConfig>): Boolean {
        var removeFromCache = false

        // If id has no list, nothing is saved and the method returns false.
        skipConfigMap.value[id]?.let {
            val oldSize = it.size
            it.retainAll {
                matchesFrequency(
                    listFrequency = listFrequency,
                    item = it
                )
            }

            WeldeRoAd.scopeBackground.launch {
                saveSkipConfig()
            }

            // True means at least one cached entry no longer matched.
            if (it.size != oldSize) {
                removeFromCache = true
            }
        }

        return removeFromCache
    }
}
