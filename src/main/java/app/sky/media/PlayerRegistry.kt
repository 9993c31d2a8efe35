/*
 * Process-wide store that maps ids to PlayerEntry objects; the host API and the event forwarders
 * share it, with lookups in both directions.
 */
package app.sky.media

import app.sky.media.Messages.PlayerId
import com.yy.skymedia.SkyMediaPlayer
import java.util.concurrent.ConcurrentHashMap

object PlayerRegistry {
    val players = ConcurrentHashMap<Long, PlayerEntry>()
    var nextPlayerId = 0L

    /**
     * Linear scan comparing with ==, so cost grows with the number of live players; a null or
     * unregistered player gives null.
     */
    fun findPlayerId(player: SkyMediaPlayer?): PlayerId? {
        if (player == null) {
            return null
        }
        val it = players.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            if (entry.value.mediaPlayer == player) {
                val playerId = PlayerId()
                playerId.id = entry.key
                return playerId
            }
        }
        return null
    }

    fun findEntry(playerId: PlayerId?): PlayerEntry? {
        return if (playerId == null) {
            null
        } else players[playerId.id]
    }
}
