/*
 * Maps every screen the app navigates to onto a string route. Each Route subclass carries a
 * MyNavPath annotation that gives a path pattern and a destination fragment, and the subclass's
 * constructor properties supply the {name} placeholders in that pattern. path() reads the
 * annotation by reflection and fills the placeholders, and the result is the string that
 * navigateTo passes to NavController.navigate. Directions describes a navigation request and
 * resolves it to the Route it opens. AppStartTest expects the current destination's route to equal
 * the annotation's raw pattern, so the graph must use those exact patterns.
 */
package navigation

import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.navOptions
import app.captions.CaptionsFragment
import app.captions.InputDialogFragment
import app.captions.PlayerOverlayFragment
import com.king.flix.scenes.live_tv.top_frame.channels_grid.ChannelsGridFragment
import com.king.flix.scenes.settings.SettingsFragment
import com.king.flix.scenes.tabs.fragments.GoogleDialog
import com.king.flix.scenes.vod_player.VodPlayerFragment
import flix.tabs.bridge.MyListFragment
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import model.Content

/** The destination a route opens: its path pattern, its fragment, and whether it is a dialog. */
@Target(AnnotationTarget.CLASS)
annotation class MyNavPath(val path: String, val fragment: KClass<out Fragment>, val dialog: Boolean = false)

/**
 * path() casts annotations.first() to MyNavPath, so MyNavPath must be the first annotation on
 * every subclass. Every placeholder must also name a property, or the lookup in path() throws
 * NoSuchElementException.
 */
sealed class Route {
    @MyNavPath("start", ChannelsGridFragment::class) object Start : Route()
    @MyNavPath("home", RoutePlaceholderFragment::class) object Home : Route()
    @MyNavPath("channel/{channelId}", RoutePlaceholderFragment::class) data class Channel(val channelId: Long) : Route()
    @MyNavPath("browse", RoutePlaceholderFragment::class) object Browse : Route()
    @MyNavPath("library", MyListFragment::class) object Library : Route()
    @MyNavPath("live_tv", ChannelsGridFragment::class) object LiveTv : Route()
    @MyNavPath("search", RoutePlaceholderFragment::class) object Search : Route()
    @MyNavPath("settings", SettingsFragment::class, dialog = true) object Settings : Route()
    @MyNavPath("favorites", RoutePlaceholderFragment::class) object Favorites : Route()
    @MyNavPath("profiles", RoutePlaceholderFragment::class) object Profiles : Route()
    @MyNavPath("login", GoogleDialog::class, dialog = true) object Login : Route()
    @MyNavPath("playlists", RoutePlaceholderFragment::class) object Playlists : Route()
    @MyNavPath("about", RoutePlaceholderFragment::class) object About : Route()
    /**
     * title is a string resource id, and the dialog shows the text it names. path() therefore puts
     * the integer id itself into the route.
     */
    @MyNavPath("message/{title}", InputDialogFragment::class, dialog = true) data class Message(val title: Int) : Route()
    @MyNavPath("channel_group/{channelId}/{groupId}", RoutePlaceholderFragment::class)
    data class ChannelGroup(val channelId: Long, val groupId: Long) : Route()
    /**
     * Booleans and longs are filled in through toString(), so LivePlayer(true, 1, 2, 3) gives
     * live_player/true/1/2/3.
     */
    @MyNavPath("live_player/{resumeLatestChannel}/{channelId}/{categoryId}/{profileId}", PlayerOverlayFragment::class)
    data class LivePlayer(val resumeLatestChannel: Boolean, val channelId: Long, val categoryId: Long, val profileId: Long) : Route()
    /**
     * The enum is written by its name, so VodDetails(Movies, 1, false) gives
     * vod_details/Movies/1/false, and the destination receives type as Movies.
     */
    @MyNavPath("vod_details/{type}/{vodId}/{withPlayback}", VodPlayerFragment::class)
    data class VodDetails(val type: Content.Type, val vodId: Long, val withPlayback: Boolean) : Route()
    @MyNavPath("actor/{actorId}", RoutePlaceholderFragment::class) data class Actor(val actorId: Long) : Route()
    /**
     * Placeholders are matched by name and not by position, so ProfileEditor("edit", "u1", true)
     * gives profile_editor/edit/true?profileUUID=u1 even though the constructor lists dialog last.
     */
    @MyNavPath("profile_editor/{type}/{dialog}?profileUUID={profileUUID}", RoutePlaceholderFragment::class)
    data class ProfileEditor(val type: String, val profileUUID: String?, val dialog: Boolean) : Route()
    @MyNavPath("channel_options/{channelId}", RoutePlaceholderFragment::class) data class ChannelOptions(val channelId: Long) : Route()
    @MyNavPath("group/{groupId}/{type}", RoutePlaceholderFragment::class) data class Group(val groupId: Long, val type: String) : Route()
    @MyNavPath("channel_info/{channelId}", RoutePlaceholderFragment::class) data class ChannelInfo(val channelId: Long) : Route()
    @MyNavPath("vod_options/{vodId}/{type}", RoutePlaceholderFragment::class) data class VodOptions(val vodId: Long, val type: Content.Type) : Route()
    @MyNavPath("episode/{episodeId}", RoutePlaceholderFragment::class) data class Episode(val episodeId: Long) : Route()
    @MyNavPath("vod_info/{vodId}/{type}", RoutePlaceholderFragment::class) data class VodInfo(val vodId: Long, val type: Content.Type) : Route()
    @MyNavPath("epg/{channelId}", RoutePlaceholderFragment::class) data class Epg(val channelId: Long) : Route()
    @MyNavPath("group_options/{groupId}", RoutePlaceholderFragment::class) data class GroupOptions(val groupId: Long) : Route()
    @MyNavPath("captions/{isLiveTv}", CaptionsFragment::class, dialog = true) data class Captions(val isLiveTv: Boolean) : Route()

    /** The route's path with each {name} filled in from the property of that name. */
    fun path(): String = (this::class.annotations.first() as MyNavPath).path.replace(Regex("""\{(\w+)\}""")) { match ->
        val property = this::class.memberProperties.first { it.name == match.groupValues[1] }
        // Uri.encode percent-escapes characters such as / and spaces, so a value cannot spill into
        // the next path segment or break the query.
        Uri.encode(property.getter.call(this).toString())
    }
}

/**
 * A navigation request expressed by what it is about rather than by screen; navigateTo opens
 * whatever route it resolves to.
 */
sealed class Directions {
    abstract val route: Route

    data class ItemOptions(val id: Long, val type: Content.Type) : Directions() {
        /**
         * Each read builds a fresh VodOptions from the same id and type, so ItemOptions(7, Series)
         * opens vod_options/7/Series.
         */
        override val route get() = Route.VodOptions(id, type)
    }
}

/** The options every navigateTo call uses. */
val NavigationDefaults: NavOptions = navOptions { launchSingleTop = true }

/**
 * Navigates by the filled path string, so the graph needs a destination whose pattern matches it.
 * The given options are passed through unchanged.
 */
fun navigateTo(navController: NavController, directions: Directions, options: NavOptions) {
    navController.navigate(directions.route.path(), options)
}
