package com.prilano.advertising.feed.v1

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Setting(
    val enabled: Boolean = true
)

/**
 * An ad size: its name, the kind of ad ("standard", "native" or "interstitial") and [width, height].
 */
@Serializable
data class Size(
    val name: String,
    @SerialName("ad_type")
    val adType: String,
    val size: List<Int>? = null
)

/**
 * A screen and its ad placements.
 */
@Serializable
data class Screen(
    val name: String,
    val ads: List<Placement> = emptyList()
)

@Serializable
data class Placement(
    val position: Int,
    val size: String,
    @SerialName("ad_unit")
    val adUnit: String
)

/**
 * One ad to show: its placement with the kind and dimensions of its size.
 */
data class Ad(
    val position: Int,
    val adUnit: String,
    val sizeName: String,
    @JvmField val adType: String,
    val width: Int,
    val height: Int
) {
    fun isStandardAd(type: String?) = type == STANDARD
    fun isNativeAd(type: String?) = type == NATIVE
    fun isInterstitialAd(type: String?) = type == INTERSTITIAL

    companion object {
        const val STANDARD = "standard"
        const val NATIVE = "native"
        const val INTERSTITIAL = "interstitial"
    }
}
