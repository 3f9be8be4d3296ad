/*
 * Caches frequency maps per key in memory, loading each one from shared preferences on its first
 * request.
 */
package io.weldero.mobile.core.utils

import androidx.annotation.Keep
import io.weldero.mobile.core.api.WeldeRoAd
import io.weldero.mobile.core.base.BaseAdTimeOutAndMaxShow
import kotlinx.coroutines.launch

@Keep
object SaveListMap {

    private val listMap = hashMapOf<String, MutableMap<String, BaseAdTimeOutAndMaxShow.Frequency>>()

    fun getMap(key: String): MutableMap<String, BaseAdTimeOutAndMaxShow.Frequency> {
        // An absent or unparsed entry yields an empty map that is cached, so every caller gets and
        // mutates the same instance.
        return listMap[key] ?: let {
            val data = PrefsHelper.sharedPreferences.getString(key, null)
            val map = data?.let { Utils.stringToMap(it) } ?: mutableMapOf()
            listMap[key] = map
            map
        }
    }

    fun saveMap(key: String) {
        // Saving runs on the background scope, and the caller does not wait for it.
        WeldeRoAd.scopeBackground.launch {
            saveAdMap(key)
        }
    }

}
