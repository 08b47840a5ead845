/*
 * Finds other catalog entries of the same kind that share a title's exact name, such as the same
 * film in another quality.
 */
package repository

import catalog.Catalog
import catalog.VodCategory
import catalog.VodItem

data class VodDetails(val name: String, val group: String, val logo: String?)

class SearchRepository(private val catalog: Catalog) {
    /** The other items of that type with the same name as item [id]. */
    suspend fun findQualities(type: VodCategory.Type, id: Long): List<VodItem> {
        val content = catalog.loaded()
        val items: List<VodItem> = if (type == VodCategory.Type.Movies) content.movies else content.series
        // An id that isn't in the list gives an empty result, and any type other than Movies
        // searches the series.
        val name = items.firstOrNull { it.id == id }?.name ?: return emptyList()
        return items.filter { it.name == name && it.id != id }
    }
}
