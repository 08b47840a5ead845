/*
 * The states a list screen can be in; only Loading is defined.
 */
package state

sealed class ListState {
    object Loading : ListState()
}
