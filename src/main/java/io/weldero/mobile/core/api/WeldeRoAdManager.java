package io.weldero.mobile.core.api;

import android.app.Activity;

import androidx.annotation.Keep;

import io.weldero.mobile.core.interfaces.AppDeActiveListener;
import io.weldero.mobile.core.interfaces.WeldeRoAdController;
import io.weldero.mobile.core.utils.GoogleMobileAdsConsentManager;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * [CLASS-DESC-START]
 *
 * EN: Static facade giving access to the [WeldeRoAd] instance, its [WeldeRoAdController],
 * de-active listeners, coroutine scopes and consent handling.
 *
 * VI: Facade tĩnh truy cập [WeldeRoAd], [WeldeRoAdController], listener,
 * scope coroutine và xử lý consent.
 *
 *
 * [CLASS-DESC-END]
 */
@Keep
public final class WeldeRoAdManager {

    /**
     * [CODE-DESC-START]
     *
     * EN: Returns the [WeldeRoAd] instance.
     * VI: Trả về instance [WeldeRoAd].
     *
     * @return The [WeldeRoAd] instance.
     *
     * [CODE-DESC-END]
     */
    @Keep
    public final static WeldeRoAd getInstance() {
        // Each call reads WeldeRoAd.Companion again and is not cached here. It returns
        // whatever instance WeldeRoAd holds at that moment.
        return WeldeRoAd.Companion.getInstance();
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Shortcut to the [WeldeRoAdController] used for load/show APIs.
     * VI: Lối tắt tới [WeldeRoAdController] dùng cho các API load/show.
     *
     * @return The global [WeldeRoAdController].
     *
     * [CODE-DESC-END]
     */
    @Keep
    public final static WeldeRoAdController getAdController() {
        // Not cached here, so a controller that WeldeRoAd replaces is picked up on the next
        // call.
        return WeldeRoAd.Companion.getAdController();
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Registers an [AppDeActiveListener].
     * VI: Đăng ký [AppDeActiveListener].
     *
     * @param listener Listener to add.
     * VI: Listener cần thêm.
     *
     * [CODE-DESC-END]
     */
    @Keep
    public final static void addAppDeActiveListener(AppDeActiveListener listener) {
        // Delegates to the static WeldeRoAd registry. Removal only works with the same
        // listener object that was added.
        WeldeRoAd.addAppDeActiveListener(listener);
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Unregisters a previously added [AppDeActiveListener].
     * VI: Huỷ đăng ký một [AppDeActiveListener] đã thêm trước đó.
     *
     * @param listener Listener to remove.
     * VI: Listener cần xoá.
     *
     * [CODE-DESC-END]
     */
    @Keep
    public final static void removeAppDeActiveListener(AppDeActiveListener listener) {
        WeldeRoAd.removeAppDeActiveListener(listener);
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Exposes the main coroutine scope used by the SDK.
     * VI: Cung cấp scope coroutine chính được SDK sử dụng.
     *
     * @return The main [CoroutineScope].
     *
     * [CODE-DESC-END]
     */
    @Keep
    @NotNull
    public final static CoroutineScope getScopeMain() {
        // The main scope, marked non-null, is shared with the SDK. Cancelling it would also
        // stop the SDK's own work.
        return WeldeRoAd.getScopeMain();
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Exposes the background coroutine scope used by the SDK.
     * VI: Cung cấp scope coroutine chạy nền được SDK sử dụng.
     *
     * @return The background [CoroutineScope].
     *
     * [CODE-DESC-END]
     */
    @Keep
    @NotNull
    public final static CoroutineScope getScopeBackground() {
        // Same rule as the main scope: cancelling this shared background scope affects the SDK
        // too.
        return WeldeRoAd.getScopeBackground();
    }

    /**
     * [CODE-DESC-START]
     *
     * EN: Gathers user consent through [GoogleMobileAdsConsentManager].
     * VI: Thu thập sự đồng thuận của người dùng.
     *
     * @param activity Host activity.
     * VI: Activity chủ.
     * @param listener Callback to get consent status.
     * VI: Callback nhận trạng thái đồng thuận.
     *
     * [CODE-DESC-END]
     */
    @Keep
    public final static void gatherConsent(Activity activity,
            GoogleMobileAdsConsentManager.OnConsentGatheringCompleteListener listener) {
        // The activity is passed twice, once to obtain the consent manager and once to run the
        // gathering flow. Both must be the same live host.
        GoogleMobileAdsConsentManager.Companion.getInstance(activity).gatherConsent(activity, listener);
    }

    /**
     * Every member is static, so an instance carries no state. Calls go through the class.
     */
    public WeldeRoAdManager() {
    }
}
