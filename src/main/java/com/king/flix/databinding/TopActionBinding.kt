/*
 * Binds one top-action card to its image, its two texts and the card view itself. The live TV
 * action row creates one per holder.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.king.flix.R

/** View binding of R.layout.top_action. */
class TopActionBinding(
    override val root: View,
    val img: ImageView,
    val text: TextView,
    val title: TextView,
    val card: CardView
) : ViewBinding {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TopActionBinding {
            // The four views are resolved by id once. A missing id throws here rather than when
            // the card is bound.
            val root = inflateRoot(inflater, R.layout.top_action, parent, attachToParent)
            return TopActionBinding(root, root.findViewById(R.id.img)!!, root.findViewById(R.id.text)!!, root.findViewById(R.id.title)!!, root.findViewById(R.id.card)!!)
        }
    }
}
