/*
 * Leanback diff callbacks and small helpers for the content items and channels shown in lists.
 */
package com.king.flix.utils

import androidx.leanback.widget.DiffCallback
import catalog.Channel
import catalog.Series
import content.ContentItem
import model.Content

/** Content items are the same item when of one kind with one id. */
val itemDiffCallback = object : DiffCallback<ContentItem>() {
    // Items of different classes that share an id count as different items.
    override fun areItemsTheSame(oldItem: ContentItem, newItem: ContentItem) = oldItem::class == newItem::class && oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: ContentItem, newItem: ContentItem) = oldItem == newItem
}

/** Any change makes a new item, so unchanged rows keep their views (and focus) untouched. */
val stableDiffCallback = object : DiffCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}

/**
 * Every item that is not a Series, whatever its class, maps to Movies.
 */
fun contentType(item: ContentItem): Content.Type = if (item is Series) Content.Type.Series else Content.Type.Movies

val Channel.channelName: String get() = label

/** An opaque dark colour of the channel's own, as ARGB. */
val Channel.channelColor: Long get() = 0xFF000000 or (label.hashCode().toLong() and 0x7F7F7F)
