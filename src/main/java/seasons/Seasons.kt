/*
 * Sorts a series' episodes by season and then by number, and takes the distinct season numbers
 * from that order. For example, S2E3 and S1E1 give seasons 1 then 2.
 */
package seasons

import catalog.Series

data class Season(val number: Int)

data class Episode(val id: Long, val season: Int, val number: Int, val name: String, val url: String)

/** The series' seasons in order, and its episodes in playing order. */
fun loadSeasons(series: Series): Pair<List<Season>, List<Episode>> {
    val episodes = series.episodes.sortedWith(compareBy({ it.season }, { it.number }))
    return Pair(episodes.map { it.season }.distinct().map(::Season), episodes)
}
