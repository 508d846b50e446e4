/*
 * Holds a status string together with a network initialization listener.
 */
package p.haeg.w

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener

data class LevelPlayAdDetails(
    val status: String,
    val adNetworkListener: NetworkInitializationListener,
) {
    companion object
}
