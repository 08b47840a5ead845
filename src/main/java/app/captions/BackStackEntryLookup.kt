/*
 * Resolves the back stack entry for a given route through the fragment's NavController whenever it
 * is invoked.
 */
package app.captions

import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController

class BackStackEntryLookup(val fragment: Fragment, val route: String) : (
) -> NavBackStackEntry {
    override fun invoke(): NavBackStackEntry = fragment.findNavController().getBackStackEntry(route)
}
