/*
 * Defines the parsed catalog entries. Movies and series share a group and logo through VodItem and
 * take their id and name from ContentItem. Channels stand apart with their own label field.
 */
package catalog

import content.ContentItem
import fr.nextv.domain.entities.DomainEntity
import seasons.Episode

sealed class VodItem : ContentItem, DomainEntity {
    abstract val group: String
    abstract val logo: String?
}

data class Movie(
    override val id: Long,
    override val name: String,
    override val group: String,
    override val logo: String?,
    val url: String
) : VodItem()

/** A series' id is its first episode's. */
data class Series(
    override val id: Long,
    override val name: String,
    override val group: String,
    override val logo: String?,
    val episodes: List<Episode>
) : VodItem()

/**
 * Not a VodItem: its display text is label, and its url is the stream line from the playlist.
 */
data class Channel(val id: Long, val label: String, val group: String, val logo: String?, val url: String)

object VodCategory {
    enum class Type { Movies, Series }
}
