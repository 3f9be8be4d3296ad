package io.weldero.mobile.core.adapter

import android.content.Context
import androidx.annotation.Keep

@Keep
data class WelderoAdapterConfig(
    val isDebug: Boolean = false,
    val context: Context,
    val max: String ="",
    val prebidAccountId: String ="",
    val prebidServerUrl: String ="",
    val paid: String ="",
    val inmobi: String ="",
    val vungleid: String = "",
    val mintegralid: String = "",
    val uaid: String = "",
    val appodealid:String="",
) {
    /**
     * The empty companion lets other code add extension members called through
     * WelderoAdapterConfig itself.
     */
    companion object
}
