/*
 * md5 returns the uppercase hex MD5 digest of a string, and getConsentManager returns the shared
 * consent manager.
 */
package io.weldero.mobile.core.utils

import android.content.Context
import java.security.MessageDigest

object SecurityUtils {
    fun byteToHex(data: Byte): CharSequence {
        return String.format("%02X", data)
    }

    fun md5(input: String): String {
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            // toByteArray uses UTF-8, and each byte becomes two hex digits, giving 32 characters.
            return messageDigest.digest(input.toByteArray())
                .joinToString("", transform = { it -> byteToHex(it) })
        } catch (e: Exception) {
            // Any failure yields an empty string.
            return ""
        }
    }

    fun getConsentManager(context: Context): GoogleMobileAdsConsentManager {
        return GoogleMobileAdsConsentManager.getInstance(context)
    }
}
