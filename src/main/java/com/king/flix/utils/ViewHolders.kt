/*
 * RecyclerView holders that are also LifecycleOwners, so work tied to a holder's lifecycle runs
 * only while its item view is on screen. The typed subclasses add a bind method for the item, and
 * BindingViewHolder also keeps the binding.
 */
package com.king.flix.utils

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.king.flix.databinding.ViewBinding

/** A view holder that is a LifecycleOwner: resumed while its view is attached, created otherwise. */
abstract class AttachedLifecycleViewHolder(view: View) : RecyclerView.ViewHolder(view), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = registry

    init {
        // Starts at CREATED, so observers added before the first attach wait until then.
        registry.currentState = Lifecycle.State.CREATED
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // LifecycleRegistry requires state changes on the main thread, which is where
                // attach callbacks run.
                registry.currentState = Lifecycle.State.RESUMED
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Dropping back to CREATED rather than DESTROYED lets the same holder resume when
                // it is recycled and attached again.
                registry.currentState = Lifecycle.State.CREATED
            }
        })
    }
}

abstract class LifecycleViewHolder(binding: ViewBinding) : AttachedLifecycleViewHolder(binding.root) {
    abstract fun bind(item: Any?)
}

abstract class BindingViewHolder<T, B : ViewBinding>(val binding: B) : AttachedLifecycleViewHolder(binding.root) {
    abstract fun bind(item: T?)
}
