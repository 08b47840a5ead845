/*
 * The shape shared by catalog items: a numeric id and a display name.
 */
package content

interface ContentItem {
    val id: Long
    val name: String
}
