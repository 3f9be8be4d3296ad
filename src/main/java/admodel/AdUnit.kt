/*
 * Pairs an ad unit identifier string with its AdFormat value.
 */
package admodel

import io.weldero.mobile.core.models.AdFormat

data class AdUnit(val adUnitId: String, val adFormat: AdFormat)
