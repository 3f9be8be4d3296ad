package io.weldero.mobile.core.models

import androidx.annotation.Keep

/**
 * @brief OpenRTB publisher information object.
 *
 * @param[id] Publisher ID.
 * @param[name] Name of publisher.
 * @param[domain] publisher's top-level domain.
 */
@Keep
data class ORTBPublisherBidRequest(var id: String, var name: String, var domain: String)
