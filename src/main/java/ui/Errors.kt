/*
 * Builds the localized error text from a throwable's message, or from its simple class name when
 * it has no message. The text is shown either as a Material dialog with an OK button over an
 * activity, or as a long toast.
 */
package ui

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.king.flix.R

private fun Context.errorText(throwable: Throwable) = getString(R.string.an_error_occured, throwable.message ?: throwable.javaClass.simpleName)

/** Shows the error in a dialog over this activity. */
fun Activity.alert(throwable: () -> Throwable) {
    // The throwable lambda runs here, once, as the dialog is built.
    MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Material3)
        .setMessage(errorText(throwable()))
        .setPositiveButton(R.string.ok, null)
        .show()
}

/** Shows the error briefly, with any context. */
fun describeError(context: Context, throwable: () -> Throwable) {
    Toast.makeText(context, context.errorText(throwable()), Toast.LENGTH_LONG).show()
}
