/*
 * Keeps the display settings in a StateFlow seeded from the shared prefs, defaulting to
 * non-compact items and three columns. update() stores both values before it publishes them, so
 * collectors and later reads always agree.
 */
package preferences

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The display settings that the screens read; changes are stored and published at once.
 */
class DisplaySettings(private val preferences: AppPreferences) {
    data class Display(val compactItems: Boolean, val columnCount: Int)

    private val state = MutableStateFlow(
        Display(preferences.prefs.getBoolean("compactItems", false), preferences.prefs.getInt("columnCount", 3))
    )
    val changes: StateFlow<Display> get() = state
    val display: Display get() = state.value

    fun update(display: Display) {
        preferences.prefs.edit().putBoolean("compactItems", display.compactItems).putInt("columnCount", display.columnCount).apply()
        state.value = display
    }
}
