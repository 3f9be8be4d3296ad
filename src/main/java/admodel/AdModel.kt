/*
 * Pairs an id with its mutable list of ad network loaders, and hashes both.
 */
package admodel

data class AdModel(
    val id: String,
    val adNets: MutableList<AdNetLoader>
) {
    override fun toString(): String {
        return "AdModel(adNets=$adNets, id=$id)"
    }

    override fun hashCode(): Int {
        return adNets.hashCode() * 31 + id.hashCode()
    }
}
