package adloader

import android.content.Context
import io.weldero.mobile.core.api.WeldeRoAd

/**
 * One (context, SDK) pair that AppLifecycleObserver notifies on app start and deactivation.
 */
data class AppLifecycleListener(val context: Context, val weldeRoAd: WeldeRoAd)
