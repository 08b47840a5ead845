/*
 * Pairs a title string with a Flow that emits lists of ContentItem.
 */
package model

import content.ContentItem
import kotlinx.coroutines.flow.Flow

data class MyListRow(val title: String, val items: Flow<List<ContentItem>>)
