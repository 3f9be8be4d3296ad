package adloader

import io.weldero.mobile.core.interfaces.IAdModel

/**
 * The ad unit of one load and its list of rejected configIds, which the load's nets add to.
 */
class RejectListHolder(override val adUnit: String, override val listAdReject: MutableList<String>) : IAdModel
