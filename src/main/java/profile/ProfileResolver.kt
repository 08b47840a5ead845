/*
 * Reads the stored profiles and the selected profile uuid from AppPreferences. current() returns
 * null when no stored profile has the selected uuid.
 */
package profile

import preferences.AppPreferences

data class Profile(val uuid: String, val name: String)

class ProfileResolver(private val preferences: AppPreferences) {
    fun profiles(): List<Profile> = preferences.profiles

    fun current(): Profile? = profiles().firstOrNull { it.uuid == preferences.profileUuid }

    fun select(profile: Profile) {
        preferences.profileUuid = profile.uuid
    }
}
