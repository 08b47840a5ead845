package app.captions

import android.view.View

class DeferredActionRunnable(
    val kind: Int,
    val target: Any?,
    val visible: Boolean
) : Runnable {
    override fun run() {
        // Kind 0 shows or hides the player view, any other kind the target view itself. INVISIBLE
        // keeps its layout space. A null binding makes it a no-op, and a target of the wrong type
        // throws ClassCastException.
        when (kind) {
            0 -> (target as PlayerOverlayFragment).apply {
                binding?.playerView?.visibility =
                    if (visible) View.VISIBLE else View.INVISIBLE
            }
            else -> (target as View).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}
