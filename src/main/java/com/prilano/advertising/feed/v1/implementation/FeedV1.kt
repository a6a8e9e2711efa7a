/*
 * Turns a deserialized feed of settings, sizes and screens into name-keyed lookup maps during
 * construction, so getScreen, getSize and getAdType are plain map reads that return null for
 * unknown names.
 */
package com.prilano.advertising.feed.v1.implementation

import com.prilano.advertising.feed.AdSize
import com.prilano.advertising.feed.Feed
import com.prilano.advertising.feed.v1.Screen
import com.prilano.advertising.feed.v1.Setting
import com.prilano.advertising.feed.v1.Size
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class FeedV1(
    @SerialName("settings")
    override val setting: Setting,
    override val sizes: List<Size>,
    override val screens: List<Screen>
) : Feed {
    // Lookup tables built from the feed contents; not part of the serialized form.
    @Transient
    private val screenMap = mutableMapOf<String, Screen>()
    @Transient
    private val sizeMap = mutableMapOf<String, AdSize>()
    @Transient
    private val adTypeMap = mutableMapOf<String, String>()

    init {
        screens.forEach {
            // If two screens share a name, the later one wins; sizes behave the same way.
            screenMap[it.name] = it
        }
        sizes.forEach { size ->
            adTypeMap[size.name] = size.adType
            // A null or empty size list becomes 0 by 0. Otherwise elements 0 and 1 are the width
            // and height, so [300, 250] gives AdSize(300, 250).
            val (w, h) =  size.size?.let {
                if(it.isNotEmpty()) {
                    it[0] to it[1]
                } else {
                    0 to 0
                }
            } ?: 0 to 0
            sizeMap[size.name] = AdSize(w, h)
        }

    }
    override fun getScreen(screenName: String) = screenMap[screenName]
    override fun getSize(sizeName: String) = sizeMap[sizeName]
    override fun getAdType(sizeName: String) = adTypeMap[sizeName]
}
