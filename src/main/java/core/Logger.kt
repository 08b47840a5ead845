/*
 * Writes at info level through log and at error level through error, both under the NexTv tag
 * unless log is given another tag.
 */
package core

import android.util.Log

/**
 * The app's one logger, over android.util.Log.
 */
object Logger {
    const val DEFAULT = "NexTv"

    fun log(tag: String = DEFAULT, message: String, throwable: Throwable? = null) {
        Log.i(tag, message, throwable)
    }

    /**
     * message defaults to the throwable's message, or to "error" when that is null.
     */
    fun error(throwable: Throwable, message: String = throwable.message ?: "error") {
        Log.e(DEFAULT, message, throwable)
    }
}
