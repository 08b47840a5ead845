/*
 * Holds an id, a name and a URL string, and equality compares all three.
 */
package models

data class Playlist(val id: Long, val name: String, val url: String)
