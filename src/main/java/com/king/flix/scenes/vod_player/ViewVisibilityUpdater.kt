/*
 * Shows the player controls when an entity is given and hides them otherwise.
 */
package com.king.flix.scenes.vod_player

import android.view.View
import fr.nextv.domain.entities.DomainEntity

suspend fun ViewVisibilityUpdater(fragment: VodPlayerFragment, entity: DomainEntity?) {
    fragment.binding?.controls?.visibility = if (entity != null) View.VISIBLE else View.GONE
}
