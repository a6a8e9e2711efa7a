package com.prilano.advertising.feed

import com.prilano.advertising.feed.v1.Screen
import com.prilano.advertising.feed.v1.Setting
import com.prilano.advertising.feed.v1.Size

/**
 * An ad feed: its settings, the ad sizes and the screens with their ad placements.
 */
interface Feed {
    val setting: Setting
    val sizes: List<Size>
    val screens: List<Screen>
    fun getScreen(screenName: String): Screen?
    fun getSize(sizeName: String): AdSize?
    fun getAdType(sizeName: String): String?
}

data class AdSize(val width: Int, val height: Int)
