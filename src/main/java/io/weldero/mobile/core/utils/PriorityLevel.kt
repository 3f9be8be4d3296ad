/*
 * Ordered tiers: declaration order makes LOW < MID < HIGH when compared.
 */
package io.weldero.mobile.core.utils

/**
 * Device performance tier.
 */
enum class PriorityLevel {
    LOW,
    MID,
    HIGH
}
