/*
 * Lists the display settings as a column of buttons and mirrors the focused one into the
 * activity-wide SettingsViewModel, which receives its title, current value and the settings icon.
 * Each Entry pairs a title resource with a formatter and a transform of DisplaySettings.Display.
 * Clicking stores the transformed display through DisplaySettings.update, then shows the entry
 * again with the value read back.
 */
package com.king.flix.scenes.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.king.flix.R
import di.injection
import org.kodein.di.direct
import org.kodein.di.instance
import preferences.DisplaySettings
import settings.SettingsViewModel

/**
 * The settings list: focusing an entry shows it in the dialog, clicking it changes its value.
 */
class NavFragment : Fragment() {
    private val viewModel: SettingsViewModel by activityViewModels()
    /**
     * Resolved from the DI container on first use, so injection.di must be set by then.
     */
    private val settings: DisplaySettings by lazy { injection.di.direct.instance() }

    private class Entry(val title: Int, val value: (DisplaySettings.Display) -> String, val change: (DisplaySettings.Display) -> DisplaySettings.Display)

    /**
     * The getString calls inside these lambdas run only when show calls them, by which time the
     * fragment is attached. Columns cycle 2, 3, 4, 5 and back to 2; any count of 5 or more, e.g.
     * 7, also wraps to 2.
     */
    private val entries = listOf(
        Entry(R.string.compact_labels, { getString(if (it.compactItems) R.string.on else R.string.off) }) { it.copy(compactItems = !it.compactItems) },
        Entry(R.string.columns, { it.columnCount.toString() }) { it.copy(columnCount = if (it.columnCount >= 5) 2 else it.columnCount + 1) }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            entries.forEach { entry ->
                addView(Button(context).apply {
                    setText(entry.title)
                    setOnFocusChangeListener { _, hasFocus -> if (hasFocus) show(entry) }
                    setOnClickListener {
                        // show reads settings.display again after the update, so the dialog shows
                        // whatever value the update left there.
                        settings.update(entry.change(settings.display))
                        show(entry)
                    }
                })
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Shows the first entry directly instead of relying on the focus listener that the
        // requestFocus below may trigger.
        show(entries.first())
        (view as ViewGroup).getChildAt(0).requestFocus()
    }

    private fun show(entry: Entry) {
        viewModel.show(getString(entry.title), entry.value(settings.display), R.drawable.ic_settings)
    }
}
