/*
 * Holds the view resource ids that a native ad layout is bound with, plus an optional loading
 * view. The private constructor means instances come only from Builder, which starts each id at -1
 * and copies them into the binder on build().
 */
package io.weldero.mobile.core.base

import android.view.View

import androidx.annotation.Keep

@Keep
class NativeAdViewBinder private constructor(

    val layoutId: Int,
    val titleTextViewId: Int,
    val bodyTextViewId: Int,
    val advertiserTextViewId: Int,
    val iconImageViewId: Int,
    val mediaContentViewGroupId: Int,
    val callToActionButtonId: Int,
    val adSocialContextId: Int,
    val loadingView: View? = null
) {
    @Keep
    class Builder constructor(private val layoutId: Int) {

        /**
         * -1 stays for any id whose setter is never called.
         */
        private var titleTextViewId = -1
        private var bodyTextViewId = -1
        private var advertiserTextViewId = -1
        private var iconImageViewId = -1
        private var mediaContentViewGroupId = -1
        private var callToActionButtonId = -1
        private var adSocialContextId = -1
        private var loadingView : View? = null

        fun setTitleTextViewId(id: Int): Builder {
            titleTextViewId = id
            return this
        }

        fun setSocialContextId(id: Int): Builder {
            adSocialContextId = id
            return this
        }

        fun setBodyTextViewId(id: Int): Builder {
            bodyTextViewId = id
            return this
        }

        fun setAdvertiserTextViewId(id: Int): Builder {
            advertiserTextViewId = id
            return this
        }

        fun setIconImageViewId(id: Int): Builder {
            iconImageViewId = id
            return this
        }

        fun setMediaContentViewGroupId(id: Int): Builder {
            mediaContentViewGroupId = id
            return this
        }

        fun setCallToActionButtonId(id: Int): Builder {
            callToActionButtonId = id
            return this
        }

        /**
         * Takes a non-null view, yet the field stays null when this is never called.
         */
        fun setLoadingView(view: View): Builder {
            loadingView = view
            return this
        }

        /**
         * Ids are copied by value, so setting ids on this Builder later does not change an already
         * built binder; the loading view is shared by reference.
         */
        fun build() = NativeAdViewBinder(
            layoutId,
            titleTextViewId,
            bodyTextViewId,
            advertiserTextViewId,
            iconImageViewId,
            mediaContentViewGroupId,
            callToActionButtonId,
            adSocialContextId,
            loadingView
        )
    }
}
