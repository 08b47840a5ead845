/*
 * Closed set of arguments that a dialog can be opened with.
 */
package args

import androidx.annotation.StringRes

sealed class DialogArgs {
    data class CaptionsArgs(val isLiveTv: Boolean) : DialogArgs()
    data class InputDialogType(@StringRes val title: Int) : DialogArgs()
}
