/*
 * Names the three full-screen direct ad kinds and their extra values.
 */
package ad.banner

/**
 * Kind of full-screen direct ad; value is the "type" extra that FullDirectAdActivity reads.
 */
enum class AdFormatType(val value: String) {
    Interstitial("interstitial"),
    Open("open"),
    Rewarded("rewarded")
}
