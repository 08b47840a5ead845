/*
 * Shared shape of the bindings, which expose the inflated root, and the inflation step they all
 * use.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The hand-written view bindings, shaped like generated ones: the root and the views used. */
interface ViewBinding {
    val root: View
}

/**
 * Always inflates detached, then adds the view itself when attachToParent is true. In that case
 * parent must be non-null, or the !! throws.
 */
internal fun inflateRoot(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attachToParent) parent!!.addView(it) }
