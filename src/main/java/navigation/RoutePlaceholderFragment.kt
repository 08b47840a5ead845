/*
 * Fills any graph destination that has no real screen. It shows a centered TextView with the
 * destination's route pattern, followed by one line per navigation argument, sorted by name.
 */
package navigation

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/** Stands for a screen that is not part of this code base: shows its route and arguments. */
class RoutePlaceholderFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            val arguments = arguments
            text = buildString {
                // currentDestination.route is the pattern with its placeholders, such as
                // channel_group/{channelId}/{groupId}, and not the filled-in path.
                append(findNavController().currentDestination?.route)
                // The filter drops the deep-link intent entry that Navigation adds to the
                // arguments. Sorting keeps the lines in a stable order, so channelId = 1 comes
                // before groupId = 2.
                arguments?.keySet()?.filter { it != "android-support-nav:controller:deepLinkIntent" }?.sorted()?.forEach {
                    append("\n").append(it).append(" = ").append(arguments.get(it))
                }
            }
        }
}
