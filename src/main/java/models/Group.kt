package models

import model.Content

/** A My List group: its name and the catalog items it holds. */
data class Group(val id: Long, val name: String, val items: List<Item>) {
    data class Item(val type: Content.Type, val id: Long)
}
