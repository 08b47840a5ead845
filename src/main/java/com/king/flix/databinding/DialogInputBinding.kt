/*
 * Binds the input dialog's layout to its title and its OK and reset buttons, without generated
 * binding code.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.king.flix.R

/** View binding of R.layout.dialog_input. */
class DialogInputBinding(
    override val root: View,
    val title: TextView,
    val okBtn: Button,
    val resetBtn: Button
) : ViewBinding {
    companion object {
        /**
         * Inflates through inflateRoot, then looks up each button and the title by id. Any id
         * missing from the layout throws.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogInputBinding {
            val root = inflateRoot(inflater, R.layout.dialog_input, parent, attachToParent)
            return DialogInputBinding(root, root.findViewById(R.id.title)!!, root.findViewById(R.id.okBtn)!!, root.findViewById(R.id.resetBtn)!!)
        }
    }
}
