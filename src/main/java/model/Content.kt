/*
 * Groups a two-value enum, Movies or Series, under a singleton object.
 */
package model

object Content {
    enum class Type { Movies, Series }
}
