/*
 * Holds one fixed path per report kind: general reports, Prebid reports and app metrics.
 */
package analytics

/**
 * Report paths on the reporting host.
 */
enum class ReportEndpoint(val path: String) {
    REPORTS("/v1/reports"),
    PREBID_REPORTS("/v1/prebid-reports"),
    APP_METRIC("/v1/app-metrics")
}
