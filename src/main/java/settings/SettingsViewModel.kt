/*
 * Holds the title, subtitle and icon of the focused settings entry as flows, and show() replaces
 * all three together. Before the first call they are empty text and icon id 0.
 */
package settings

import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

/** What the settings dialog shows of the focused entry. */
class SettingsViewModel : ViewModel() {
    val title = MutableStateFlow("")
    val subtitle = MutableStateFlow("")
    val iconRes = MutableStateFlow(0)

    fun show(title: String, subtitle: String, @DrawableRes iconRes: Int) {
        this.title.value = title
        this.subtitle.value = subtitle
        this.iconRes.value = iconRes
    }
}
