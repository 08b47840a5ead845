/*
 * Records the triggering key on the LegacyActivity, then navigates to the captions route and
 * returns the back stack entry just below the new dialog.
 */
package com.king.flix.utils

import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import com.king.flix.LegacyActivity
import navigation.Route

/**
 * Opens the captions dialog from a player screen on [keyCode], whose repeats the new dialog then
 * never sees; returns the screen's back stack entry, where the dialog leaves its picks.
 */
fun openCaptions(fragment: Fragment, keyCode: Int, isLiveTv: Boolean): NavBackStackEntry {
    (fragment.requireActivity() as LegacyActivity).pendingKeyCode = keyCode
    val navController = fragment.findNavController()
    navController.navigate(Route.Captions(isLiveTv).path())
    // After navigate, the dialog is the current entry, so the previous one is the calling screen;
    // the !! throws if there is none.
    return navController.previousBackStackEntry!!
}
