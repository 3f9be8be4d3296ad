/*
 * Opens FullDirectAdActivity for a renderer unless one is already showing; the renderer is passed
 * through a static weak reference, and the type value and tag id travel as intent extras.
 */
package ad.banner

import android.content.Context
import android.content.Intent

import io.weldero.mobile.adapter.direct.ads.FullDirectAdActivity

import java.lang.ref.WeakReference

object FullScreenAdLauncher {
    fun launch(context: Context, renderer: DirectAdRenderer, type: AdFormatType, tagId: String?) {
        if (FullDirectAdActivity.isShowing) return
        FullDirectAdActivity.activeAdRef = WeakReference(renderer)
        context.startActivity(Intent(context, FullDirectAdActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("type", type.value)
            putExtra("TAG_ID", tagId)
        })
    }
}
