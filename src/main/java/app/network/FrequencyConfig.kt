/*
 * Holds a configId with two Long limits, maxImpressionsPerUser and maxImpressionTime.
 */
package app.network

data class FrequencyConfig(
    val configId: String,
    val maxImpressionsPerUser: Long,
    val maxImpressionTime: Long
)
