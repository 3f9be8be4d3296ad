package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep

@Keep
public interface IAdModel {
    /*
    * Ad unit to request
    * */
    public fun getAdUnit(): String

    /*
    * Sdk names to exclude
    * */
    public fun getListAdReject(): List<String>

}
