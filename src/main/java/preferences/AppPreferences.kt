/*
 * Stores the app's state in one private SharedPreferences file named settings. Lists and the
 * playlist are kept as JSON strings and decoded again on every read. Only the playlist is also
 * cached in a StateFlow, so observers hear when it changes. Every setter writes with apply(), so
 * the next read sees the new value at once while the disk write happens later. Other classes, such
 * as DisplaySettings, use prefs directly for their own keys.
 */
package preferences

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import model.Content
import models.Group
import models.Playlist
import org.json.JSONArray
import org.json.JSONObject
import profile.Profile

/**
 * The app's stored state in SharedPreferences: the current playlist and profile, the account
 * token, the profiles, the My List groups and the playback positions.
 */
class AppPreferences(context: Context) {
    val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * Read once at construction. After that, changes reach the flow only through the playlist
     * setter.
     */
    private val playlistState = MutableStateFlow(readPlaylist())
    val playlistFlow: StateFlow<Playlist?> get() = playlistState

    var playlist: Playlist?
        get() = playlistState.value
        set(value) {
            // Passing null to putString removes the key, so readPlaylist then returns null.
            prefs.edit().putString("playlist", value?.let {
                JSONObject().put("id", it.id).put("name", it.name).put("url", it.url).toString()
            }).apply()
            playlistState.value = value
        }

    var profileUuid: String?
        get() = prefs.getString("profileUuid", null)
        set(value) = prefs.edit().putString("profileUuid", value).apply()

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    /**
     * A missing key reads as an empty list.
     */
    var profiles: List<Profile>
        get() = array("profiles").objects().map { Profile(it.getString("uuid"), it.getString("name")) }
        set(value) = prefs.edit().putString("profiles", JSONArray(value.map {
            JSONObject().put("uuid", it.uuid).put("name", it.name)
        }).toString()).apply()

    val groupsJson: String get() = array("groups").toString()

    var groups: List<Group>
        get() = array("groups").objects().map { group ->
            Group(group.getLong("id"), group.getString("name"), group.getJSONArray("items").objects().map {
                // valueOf throws IllegalArgumentException for a stored type that is neither Movies
                // nor Series.
                Group.Item(Content.Type.valueOf(it.getString("type")), it.getLong("id"))
            })
        }
        set(value) = prefs.edit().putString("groups", JSONArray(value.map { group ->
            JSONObject().put("id", group.id).put("name", group.name).put("items", JSONArray(group.items.map {
                // Types are stored by enum name, such as {"type":"Movies","id":2}, which is the
                // form valueOf reads back.
                JSONObject().put("type", it.type.name).put("id", it.id)
            }))
        }).toString()).apply()

    /** Positions in ms by "type:id". */
    val playbacksJson: String get() = prefs.getString("playbacks", null) ?: "{}"

    /**
     * Rewrites the whole map on each save. The method is synchronized so that two concurrent saves
     * can't both read the same old map and drop each other's entry. For example, saving Movies, 2,
     * 1500 into {} stores {"Movies:2":1500}.
     */
    @Synchronized
    fun savePlayback(type: Content.Type, id: Long, positionMs: Long) {
        prefs.edit().putString("playbacks", JSONObject(playbacksJson).put("${type.name}:$id", positionMs).toString()).apply()
    }

    private fun readPlaylist(): Playlist? = prefs.getString("playlist", null)?.let {
        JSONObject(it).run { Playlist(getLong("id"), getString("name"), getString("url")) }
    }

    /**
     * A missing key parses as an empty array.
     */
    private fun array(key: String) = JSONArray(prefs.getString(key, null) ?: "[]")

    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
}
