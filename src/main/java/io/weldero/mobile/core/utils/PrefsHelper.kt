/*
 * Writes strings and a load time into one shared SharedPreferences instance, and removes the
 * cached ad config JSON from it, using apply, which commits asynchronously.
 */
package io.weldero.mobile.core.utils

import android.content.SharedPreferences

object PrefsHelper {
        @Volatile
        var isInitialized = false

        /**
         * Must be assigned before any method here runs or SkipConfigStore's map is first read, or
         * the lateinit access throws.
         */
        lateinit var sharedPreferences: SharedPreferences

        fun saveString(key: String, value: String) {
            sharedPreferences.edit()
                .putString(key, value)
                .apply()
        }

        fun saveLoadTime(timeLoad: Long){
            sharedPreferences.edit()
                .putLong(Constants.TAG_SAVE_LOAD_TIME, timeLoad)
                .apply()
        }

        fun clearAdConfigCache(){
            sharedPreferences.edit()
                .remove(Constants.TAG_AD_CONFIG_CACHE_JSON)
                .apply()
        }
}
