/*
 * Declares a plain carousel page view and a scroll position holder.
 */
package app.ui.carousel

import android.content.Context
import android.view.View

/** One page of a carousel. */
class PageView(context: Context) : View(context)

data class ScrollState(val position: Int)
