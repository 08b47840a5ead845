/*
 * Turns the chosen playlist into the app's movies, series and live channels. Each playlist change
 * cancels any read still running and starts a new one on the IO dispatcher. The result is shared
 * as a state flow that starts right away in the given scope. Reading downloads the playlist text
 * and hands it to the M3U parser, which sorts entries by their URL path and groups episodes into
 * series. A read that fails is logged and reported and yields empty content, so collectors always
 * get a value.
 */
package catalog

import core.Logger
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import models.Playlist
import preferences.AppPreferences
import seasons.Episode

/**
 * The current playlist's content, read again whenever the playlist changes. A playlist that can't
 * be read leaves the catalog empty and is reported through [report].
 */
@OptIn(ExperimentalCoroutinesApi::class)
class Catalog(preferences: AppPreferences, scope: CoroutineScope, private val report: (String) -> Unit) {
    data class Content(
        val movies: List<Movie> = emptyList(),
        val series: List<Series> = emptyList(),
        val channels: List<Channel> = emptyList()
    )

    /** null until the current playlist has been read. */
    val content: StateFlow<Content?> = preferences.playlistFlow
        .mapLatest { playlist -> playlist?.let(::read) ?: Content() }
        .flowOn(Dispatchers.IO)
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Suspends until the first read has finished, then returns the content current at that moment.
     */
    suspend fun loaded(): Content = content.filterNotNull().first()

    /**
     * Any failure, from a bad playlist URL, a network error or a stream line that isn't a URL in
     * parse, ends in empty content.
     */
    private fun read(playlist: Playlist): Content = runCatching {
        parse(URL(playlist.url).readText())
    }.getOrElse {
        Logger.error(it)
        report("Can't load the playlist ${playlist.name}: ${it.message}")
        Content()
    }

    companion object {
        /**
         * Group 1 holds the key="value" attributes and group 2 the title after the comma. The
         * duration, possibly -1, is skipped.
         */
        private val extInfLine = Regex("""^#EXTINF:\s*-?\d*((?:\s+[\w-]+="[^"]*")*)\s*,(.*)$""")
        private val attribute = Regex("""([\w-]+)="([^"]*)"""")
        private val episodeName = Regex("""^(.*?)\s*S(\d+)\s*E(\d+)""", RegexOption.IGNORE_CASE)
        private val fileId = Regex("""(\d+)(\.\w+)?$""")

        /**
         * Reads an extended M3U: each #EXTINF line, then its stream URL. URLs under /movie/ are
         * movies, under /series/ episodes ("Name SxxEyy"), all others live channels.
         */
        fun parse(text: String): Content {
            val movies = mutableListOf<Movie>()
            val episodes = mutableListOf<Pair<Map<String, String>, Episode>>()
            val channels = mutableListOf<Channel>()
            var info: String? = null
            // Lines are trimmed and blank ones dropped. An #EXTINF line is remembered and applies
            // only to the next non-comment line. Any other # line is skipped without forgetting
            // it. A URL line with no pending #EXTINF, or with one the regex rejects, is ignored.
            for (line in text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
                if (line.startsWith("#EXTINF")) info = line
                if (line.startsWith("#")) continue
                val extInf = info ?: continue
                info = null
                val fields = extInfLine.find(extInf)?.groupValues ?: continue
                val attributes = attribute.findAll(fields[1]).associate { it.groupValues[1] to it.groupValues[2] }
                val name = fields[2].trim()
                val path = URL(line).path
                // The id is the number at the end of the path, so ".../123.ts" gives 123. A path
                // without one falls back to the line's hash masked to 31 bits, which is never
                // negative.
                val id = fileId.find(path)?.groupValues?.get(1)?.toLongOrNull() ?: (line.hashCode().toLong() and 0x7fffffff)
                val group = attributes["group-title"].orEmpty()
                // An empty tvg-logo counts as no logo.
                val logo = attributes["tvg-logo"]?.ifEmpty { null }
                when {
                    path.contains("/movie/") -> movies += Movie(id, name, group, logo, line)
                    path.contains("/series/") -> {
                        val match = episodeName.find(name)
                        // "Show S02E05" gives series "Show", season 2, episode 5. A name without
                        // that pattern becomes season 1, episode 1 of a series named after the
                        // whole title.
                        val episode = Episode(id, match?.groupValues?.get(2)?.toInt() ?: 1, match?.groupValues?.get(3)?.toInt() ?: 1, name, line)
                        // The parsed series name is stored under the "series" key, replacing any
                        // attribute of that name, so grouping can read it.
                        episodes += attributes + ("series" to (match?.groupValues?.get(1) ?: name)) to episode
                    }
                    else -> channels += Channel(id, name, group, logo, line)
                }
            }
            // Episodes are grouped by series name and group title, in the order each pair first
            // appears. A series takes its lowest episode id and its first episode's logo, and
            // keeps its episodes in playlist order.
            val series = episodes.groupBy { (attributes, _) -> attributes["series"] to attributes["group-title"].orEmpty() }
                .map { (key, entries) ->
                    val list = entries.map { it.second }
                    Series(list.minOf { it.id }, key.first.orEmpty(), key.second, entries.first().first["tvg-logo"]?.ifEmpty { null }, list)
                }
            return Content(movies, series, channels)
        }
    }
}
