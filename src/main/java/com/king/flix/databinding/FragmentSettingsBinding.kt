/*
 * Binds the settings layout to its title, subtitle, icon and the frame that hosts a child
 * navigation fragment. The views are found by id when inflated.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.king.flix.R

/** View binding of R.layout.fragment_settings. */
class FragmentSettingsBinding(
    override val root: View,
    val titleText: TextView,
    val subtitleText: TextView,
    val iconImage: ImageView,
    val navigationFragment: FrameLayout
) : ViewBinding {
    companion object {
        /**
         * All four views are required. If one id is missing from the layout, the !! throws before
         * the binding exists.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSettingsBinding {
            val root = inflateRoot(inflater, R.layout.fragment_settings, parent, attachToParent)
            return FragmentSettingsBinding(root, root.findViewById(R.id.titleText)!!, root.findViewById(R.id.subtitleText)!!, root.findViewById(R.id.iconImage)!!, root.findViewById(R.id.navigationFragment)!!)
        }
    }
}
