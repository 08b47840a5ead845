/*
 * A view group that takes no space and places no children, holding one PageView as its only child
 * and the only entry of both lists.
 */
package app.ui.carousel

import android.content.Context
import android.view.ViewGroup
import com.king.flix.R

class CarouselView(context: Context) : ViewGroup(context) {
    private val pageLimit = 5

    private val pageViews = ArrayList<PageView>()
    private val indicatorViews = ArrayList<PageView>()

    private val scrollState = ScrollState(0)
    private var currentPage = 1

    init {
        // With a measured size of zero, clipping would hide anything a child draws.
        clipChildren = false

        // The same instance goes into both lists.
        PageView(context).also {
            addView(it)
            pageViews.add(it)
            indicatorViews.add(it)
        }

        setTag(R.id.hide_in_inspector_tag, true)
    }

    // Takes no space in the layout
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(0, 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

}
