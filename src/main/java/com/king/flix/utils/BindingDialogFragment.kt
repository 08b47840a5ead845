/*
 * Base for dialog fragments built on a view binding. onCreateView inflates the content through the
 * constructor's inflate function and keeps it in binding. onViewCreated then calls the subclass
 * hooks in a fixed order: bindView, then onBindingCreated, then launchRestartableJobs under
 * repeatOnLifecycle. The binding is cleared in onDestroyView, so subclasses may rely on it only
 * between those two view callbacks.
 */
package com.king.flix.utils

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.king.flix.databinding.ViewBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A dialog whose content is the view binding made by [inflate]. The hooks run once the view
 * exists; [launchRestartableJobs] runs again on each start and its jobs end on stop.
 */
abstract class BindingDialogFragment<B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> B
) : DialogFragment() {
    var binding: B? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // false leaves attaching the root to the fragment rather than to the container.
        val created = inflate(inflater, container, false)
        binding = created
        return created.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding!!
        // The hooks receive the dialog as a ComponentDialog; any other dialog class throws a
        // ClassCastException here.
        val dialog = requireDialog() as ComponentDialog
        bindView(binding, dialog)
        binding.onBindingCreated(dialog)
        viewLifecycleOwner.lifecycleScope.launch {
            // The scope passed in is cancelled at stop, so jobs launched into it end then and are
            // launched afresh at the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { launchRestartableJobs(this) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    open fun bindView(binding: B, dialog: ComponentDialog) {}

    open fun B.onBindingCreated(dialog: ComponentDialog) {}

    open fun launchRestartableJobs(scope: CoroutineScope) {}

    /**
     * Converts with the current display density and truncates: 10 dp at density 2.625 is 26.25 px,
     * returned as 26.
     */
    fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}
