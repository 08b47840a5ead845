/*
 * Handles a long press on a My List card by navigating to the options screen for that card's item
 * id and content type, and consumes the event.
 */
package flix.tabs.bridge

import android.view.View
import androidx.navigation.findNavController
import com.king.flix.utils.contentType
import content.ContentItem
import navigation.Directions
import navigation.NavigationDefaults
import navigation.navigateTo

class MyListLongClickListener(val item: ContentItem?): View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        navigateTo(view.findNavController(), Directions.ItemOptions(item!!.id, contentType(item)), NavigationDefaults)
        return true
    }
}
