package io.weldero.mobile.core.interfaces

import androidx.annotation.Keep

@Keep
public interface IAdModel {
    /*
    * Ad unit to request
    * */
    public val adUnit: String

    /*
    * Sdk names to exclude
    * */
    public val listAdReject: MutableList<String>

}
