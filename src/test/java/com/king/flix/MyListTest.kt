/*
 * Robolectric tests of the library screen and two custom views on a 960x540 dp display. The first
 * test stores three groups in AppPreferences and opens Route.Library. It then checks row titles,
 * the alpha each row gets from the selection, and the navigation a long click makes. The second
 * test builds CategoriesBackgroundView and CarouselView directly to check the mask shader and the
 * carousel's measuring.
 */
package com.king.flix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.ui.carousel.CarouselView
import com.king.flix.scenes.vod_list.CategoriesBackgroundView
import flix.tabs.bridge.MyListFragment
import model.Content
import models.Group
import navigation.Route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class MyListTest : AppTest() {
    @Test
    fun rowsShowTheGroupsDimBySelectionAndOpenItemOptions() {
        // The numbers in the URLs, 11 and 12, are the movie ids the Group items below refer to.
        seedPlaylist("#EXTINF:-1,Alpha" to "http://h/movie/11.mkv", "#EXTINF:-1,Beta" to "http://h/movie/12.mkv")
        val items = listOf(Group.Item(Content.Type.Movies, 11), Group.Item(Content.Type.Movies, 12))
        // The blank title of group 2 is expected to hide that row's title view; groups 1 and 3
        // hold both movies, group 2 only movie 11.
        preferences.groups = listOf(Group(1, "Favourites", items), Group(2, " ", items.take(1)), Group(3, "Later", items))
        val activity = launch().get()
        openRoute(activity, Route.Library)
        val rows = activity.resumed<MyListFragment>().binding!!.rows
        fun row(index: Int) = rows.getChildAt(index)
        idleUntil { rows.childCount == 3 && row(0).findViewById<View>(R.id.rowGrid).let { (it as android.view.ViewGroup).childCount == 2 } }
        assertEquals("Favourites", row(0).findViewById<TextView>(R.id.rowTitle).text)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.rowTitle).visibility)
        fun alphas() = (0..2).map { row(it).alpha }
        // The selected row must have alpha 1, rows below it 0.5, and rows above it 0. Selecting
        // row 1 therefore turns (1, 0.5, 0.5) into (0, 1, 0.5).
        idleUntil(message = "first selected") { alphas() == listOf(1f, 0.5f, 0.5f) }
        rows.selectedPosition = 1
        idleUntil(message = "second selected") { alphas() == listOf(0f, 1f, 0.5f) }

        (row(0).findViewById<View>(R.id.rowGrid) as android.view.ViewGroup).getChildAt(1).performLongClick()
        val entry = activity.navHostFragment.navController.currentBackStackEntry!!
        assertEquals("vod_options/{vodId}/{type}", entry.destination.route)
        assertEquals(12L, entry.arguments!!.getLong("vodId"))
        assertEquals(Content.Type.Movies, entry.arguments!!.get("type"))
    }

    @Test
    fun customViewsMaskAndCarousel() {
        val activity = launch().get()
        val categories = CategoriesBackgroundView(activity, Robolectric.buildAttributeSet().build())
        // There is no shader before the first layout; changing the height from 200 to 300 must
        // replace it with a new shader object.
        assertNull(categories.maskPaint.shader)
        categories.layout(0, 0, 100, 200)
        val shader = categories.maskPaint.shader!!
        categories.layout(0, 0, 100, 300)
        assertNotSame(shader, categories.maskPaint.shader)
        // The shadow canvas records the last rectangle drawn; its paint must hold this very
        // shader, so the mask is painted after the red child.
        categories.addView(View(activity).apply { setBackgroundColor(Color.RED) }, 100, 300)
        categories.layout(0, 0, 100, 300)
        val canvas = Canvas(Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888))
        categories.draw(canvas)
        assertSame("mask drawn over the children", categories.maskPaint.shader, shadowOf(canvas).lastDrawnRect.paint.shader)

        val carousel = CarouselView(activity)
        // At an exact 500 by 500 spec, the carousel is expected to measure 0 by 0, hold a single
        // child and carry true under hide_in_inspector_tag.
        carousel.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        assertEquals(listOf(0, 0, 1), listOf(carousel.measuredWidth, carousel.measuredHeight, carousel.childCount))
        assertEquals(true, carousel.getTag(R.id.hide_in_inspector_tag))
    }
}
