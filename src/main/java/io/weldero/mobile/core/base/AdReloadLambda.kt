/*
 * Destroys the slot's current ad, then loads either a clone of a raw-data native request or a new
 * request built from only the old context.
 */
package io.weldero.mobile.core.base

/**
 * Lớp dùng để reload Ads
 */
class AdReloadLambda(private val timeOutShow: BaseAdTimeOutAndMaxShow, private val request: AdRequest){
    fun reload(){
        timeOutShow.destroy()
        if (request is NativeAdRequest && request.asRawData){
            timeOutShow.load(request.clone(request.adLoaderListener, request.adShowedListener))
        }else{
            timeOutShow.load(AdRequest(AdRequest.Builder(request.context)))
        }
    }
}
