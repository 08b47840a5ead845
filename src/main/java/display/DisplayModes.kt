/*
 * A process-wide holder for one display mode id; null until assigned.
 */
package display

object DisplayModes {
    /** The first display's mode id, recorded by the first onCreate. */
    var defaultModeId: Int? = null
}
