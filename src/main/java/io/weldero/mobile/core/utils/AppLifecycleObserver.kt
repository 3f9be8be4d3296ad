/*
 * Turns process and activity lifecycle events into ad signals for each registered
 * AppLifecycleListener. The first onStart launches PrebidInterstitialAdActivity with action "NoUI"
 * once per listener. Activity creation and destruction adjust a shared counter. When a destruction
 * takes that counter below zero, each listener's appDeActiveListeners are notified and a "Stop"
 * intent is sent. Listeners must be in observers before the start event, because the loop reads
 * the list only at that moment.
 */
package io.weldero.mobile.core.utils

import adloader.AppLifecycleListener
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.weldero.mobile.adapter.prebid.utils.PrebidInterstitialAdActivity

object AppLifecycleObserver : DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    val observers = ArrayList<AppLifecycleListener>()
    private var activityCount = 0
    /**
     * Nothing sets this back to false, so the NoUI launch runs at most once per process.
     */
    private var appStarted = false

    override fun onStart(owner: LifecycleOwner) {
        if (!appStarted) {
            appStarted = true

            for (listener in observers) {
                // Starts the interstitial activity without a visible UI
                val intent = Intent(listener.context, PrebidInterstitialAdActivity::class.java)
                LogUtils.d("call noUI")
                // listener.context need not be an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "NoUI"
                listener.context.startActivity(intent)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The SDK's own background activity is left out of the count: it lives until the "Stop"
        // sent below, so counting it would keep the count from ever dropping below zero.
        if (activity is PrebidInterstitialAdActivity) return
        activityCount++
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is PrebidInterstitialAdActivity) return
        activityCount--
        LogUtils.d("onActivityDestroyed : $activityCount")
        // With one counted creation, the first destroy leaves 0 and nothing fires. Only a further
        // destroy, reaching -1, enters this branch, and the branch resets the count to 0.
        if (activityCount < 0) {
            activityCount = 0

            for (listener in observers) {
                listener.weldeRoAd.appDeActiveListeners.forEach { it.onAppDeActive() }
                // Tells the interstitial activity to stop
                val intent = Intent(listener.context, PrebidInterstitialAdActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "Stop"
                listener.context.startActivity(intent)
            }
        }
    }
}
