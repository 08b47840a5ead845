package com.king.flix.scenes.vod_list

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * FrameLayout whose drawn content is masked by maskPaint.
 */
class CategoriesBackgroundView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(
    context, attrs, 0
) {
    // Paint drawn with DST_IN over the children to mask them
    val maskPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }

    init {
        // A hardware layer is needed for the xfermode to apply to an offscreen layer
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The listener gets this view on every layout change.
        addOnLayoutChangeListener(CategoriesLayoutChangeListener(this))
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // DST_IN keeps existing pixels only where maskPaint has alpha, so this must follow the
        // children, drawn by super.dispatchDraw.
        canvas.drawRect(0.0f, 0.0f, right.toFloat(), bottom.toFloat(), maskPaint)
    }
}
