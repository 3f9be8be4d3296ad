/*
 * Registers one AppLifecycleObserver for both process lifecycle events and the application's
 * per-activity callbacks.
 */
package io.weldero.mobile.core.utils

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner

class LifecycleRegistrar(private val application: Application) {
    fun register() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver)
        application.registerActivityLifecycleCallbacks(AppLifecycleObserver)
    }
}
