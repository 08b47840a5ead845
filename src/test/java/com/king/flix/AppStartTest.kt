/*
 * Launches the app under Robolectric and checks that it opens on start. It then opens every Route
 * in turn and waits until the controller is on that route's pattern and a fragment of the
 * annotated class is resumed. A dialog route must be showing its dialog, and any other route must
 * have a view. After each route the back stack is popped to start, so every route is opened from
 * the same place.
 */
package com.king.flix

import android.view.View
import androidx.fragment.app.DialogFragment
import navigation.MyNavPath
import navigation.Route
import model.Content
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    @Test
    fun launcherShowsStartAndEveryRouteOpensItsDestination() = StandIn(temp.root).use {
        val activity = launch().get()
        // Waits for the channel list, so the start screen has finished loading before any
        // navigation.
        idleUntil { activity.findViewById<View>(R.id.channelList) != null }
        val navController = activity.navHostFragment.navController
        assertEquals("start", navController.currentDestination?.route)

        // Holds every Route subclass except Start, each with sample arguments. A new subclass is
        // checked only if it is added to this list.
        val routes = listOf(
            Route.Home, Route.Channel(1), Route.Browse, Route.Library, Route.LiveTv, Route.Search, Route.Settings,
            Route.Favorites, Route.Profiles, Route.Login, Route.Playlists, Route.About, Route.Message(R.string.ok),
            Route.ChannelGroup(1, 2), Route.LivePlayer(true, 1, 2, 3), Route.VodDetails(Content.Type.Movies, 1, false),
            Route.Actor(1), Route.ProfileEditor("edit", "u1", true), Route.ChannelOptions(1), Route.Group(1, "live"),
            Route.ChannelInfo(1), Route.VodOptions(1, Content.Type.Series), Route.Episode(1), Route.VodInfo(1, Content.Type.Movies),
            Route.Epg(1), Route.GroupOptions(1), Route.Captions(true)
        )
        for (route in routes) {
            val annotation = route::class.annotations.first() as MyNavPath
            openRoute(activity, route)
            val fragments = activity.navHostFragment.childFragmentManager
            idleUntil(message = route.toString()) {
                // The destination can change before its fragment resumes, so the wait requires
                // both conditions.
                navController.currentDestination?.route == annotation.path && fragments.fragments.any { annotation.fragment.isInstance(it) && it.isResumed }
            }
            // last picks the newest instance, because one fragment class, such as
            // RoutePlaceholderFragment, serves many routes.
            val fragment = fragments.fragments.last { annotation.fragment.isInstance(it) }
            if (annotation.dialog) assertTrue(route.toString(), (fragment as DialogFragment).dialog!!.isShowing)
            else assertNotNull(route.toString(), fragment.view)
            // inclusive is false, so start stays on the stack.
            navController.popBackStack("start", false)
            idleUntil { navController.currentDestination?.route == "start" }
        }
    }
}
