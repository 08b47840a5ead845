/*
 * Pairs a name with one of three kinds: Live, Movies or Series.
 */
package models

data class Category(val name: String, val type: CategoryType) {
    enum class CategoryType { Live, Movies, Series }
}
