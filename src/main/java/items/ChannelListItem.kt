/*
 * Holds a single Channel, so equality and hashing follow that channel's own.
 */
package items

import catalog.Channel

data class ChannelListItem(val channel: Channel)
