/*
 * Shows a dialog whose title comes from the "title" int argument, and closes it when either button
 * is pressed.
 */
package app.captions

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.ComponentDialog
import args.DialogArgs
import com.king.flix.databinding.DialogInputBinding
import com.king.flix.utils.BindingDialogFragment

class InputDialogFragment : BindingDialogFragment<DialogInputBinding>(InputBindingInflater) {

    override fun bindView(binding: DialogInputBinding, dialog: ComponentDialog) {
        val bundle = requireArguments()
        // The raw int argument is wrapped in DialogArgs.InputDialogType, and its title property
        // supplies the displayed text.
        val inputType = DialogArgs.InputDialogType(bundle.getInt("title"))
        binding.title.setText(inputType.title)
        // OK and reset both only dismiss, so neither one sends a value back to the caller.
        binding.okBtn.setOnClickListener {
            dismiss()
        }
        binding.resetBtn.setOnClickListener {
            dismiss()
        }
    }

    companion object {
        const val defaultPosition = 0
    }

    /**
     * Handed to the base class so it can inflate the dialog's typed binding.
     */
    object InputBindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, DialogInputBinding> {

        override fun invoke(
            inflater: LayoutInflater, container: ViewGroup?, isAttachedToRoot: Boolean
        ): DialogInputBinding {
            return DialogInputBinding.inflate(inflater, container, isAttachedToRoot)
        }

    }
}
