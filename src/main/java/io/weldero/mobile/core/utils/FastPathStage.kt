/*
 * Ordered stages. Declaration order fixes each constant's ordinal, 0 to 2.
 */
package io.weldero.mobile.core.utils

/**
 * Stage of a cached-config fast path: waiting for the server's verdict, allowed to deliver the
 * cached load, or blocked.
 */
internal enum class FastPathStage {
    WAITING_SERVER,
    DELIVER_CACHED_LOAD,
    BLOCK_CACHED_LOAD
}
