/*
 * Top-level helpers for an activity: route navigation, profile selection and showing app events as
 * toasts.
 */
package com.king.flix

import android.widget.Toast
import di.injection
import navigation.Route
import org.kodein.di.direct
import org.kodein.di.instance
import profile.Profile
import profile.ProfileResolver

/** Navigates the activity's nav host to [route]. */
fun openRoute(activity: LegacyActivity, route: Route) {
    // The route is turned into its path string, which the nav graph must contain.
    activity.navHostFragment.navController.navigate(route.path())
}

/** Makes [profile] the current one; null selects none and keeps the current one. */
fun selectProfile(profile: Profile?) {
    // The resolver is fetched only when a profile is given.
    profile?.let { injection.di.direct.instance<ProfileResolver>().select(it) }
}

/** Shows the application's events, one short message each, until cancelled. */
suspend fun collectAppEvents(activity: LegacyActivity, app: NexTvApplication) {
    // The collection never completes on its own. It returns only when the calling coroutine is
    // cancelled.
    app.events.collect { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
}
