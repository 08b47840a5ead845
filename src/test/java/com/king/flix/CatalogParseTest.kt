/*
 * Parses a small M3U text with one live, one movie and three series entries, and checks which list
 * each entry lands in and which fields it gets.
 */
package com.king.flix

import catalog.Catalog
import org.junit.Assert.assertEquals
import org.junit.Test

class CatalogParseTest {
    @Test
    fun entriesAreSortedIntoMoviesSeriesAndChannels() {
        val content = Catalog.parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="n1" tvg-logo="http://h/n.png" group-title="News, World",News, 24/7
            http://h/live/u/p/501.ts
            #EXTINF:-1 group-title="Films",Heat
            http://h/movie/u/p/601.mkv
            #EXTINF:-1 group-title="Shows",Lost S02E03
            http://h/series/u/p/703.mkv
            #EXTINF:-1 group-title="Shows",Lost S01E01
            http://h/series/u/p/702.mkv
            #EXTINF:-1 group-title="Shows FR",Lost S01E01
            http://h/series/u/p/801.mkv
            """.trimIndent()
        )
        val channel = content.channels.single()
        // Expects the id to come from the URL's last segment without its extension. The label and
        // group must keep the commas inside them.
        assertEquals(listOf(501L, "News, 24/7", "News, World", "http://h/n.png"), listOf(channel.id, channel.label, channel.group, channel.logo))
        assertEquals(listOf(601L to "Heat"), content.movies.map { it.id to it.name })
        // Expects the two Shows entries named Lost to merge into one series, while the Shows FR
        // entry stays a separate series.
        assertEquals(listOf(Triple(702L, "Lost", "Shows"), Triple(801L, "Lost", "Shows FR")), content.series.map { Triple(it.id, it.name, it.group) })
        // Expects the episodes to keep file order, S02E03 before S01E01, with season and number
        // taken from the SxxEyy suffix.
        assertEquals(listOf(703L to (2 to 3), 702L to (1 to 1)), content.series[0].episodes.map { it.id to (it.season to it.number) })
    }
}
