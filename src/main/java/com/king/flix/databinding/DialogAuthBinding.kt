/*
 * Binds the sign-in dialog's layout to its title, close button, web view and message views. The
 * binding is built by hand in the same shape as a generated one.
 */
package com.king.flix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import com.king.flix.R

/** View binding of R.layout.dialog_auth. */
class DialogAuthBinding(
    override val root: View,
    val title: TextView,
    val closeButton: Button,
    val webView: WebView,
    val message: TextView
) : ViewBinding {
    companion object {
        /**
         * Each looked-up id must exist in the layout. A missing view makes the !! throw at
         * inflation, not at first use.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogAuthBinding {
            val root = inflateRoot(inflater, R.layout.dialog_auth, parent, attachToParent)
            return DialogAuthBinding(root, root.findViewById(R.id.title)!!, root.findViewById(R.id.closeButton)!!, root.findViewById(R.id.webView)!!, root.findViewById(R.id.message)!!)
        }
    }
}
