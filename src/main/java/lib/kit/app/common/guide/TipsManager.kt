/*
 * Keeps one boolean per tip id in SharedPrefsStore; a tip that was never marked reads false and so
 * needs showing.
 */
package lib.kit.app.common.guide

import app.prefs.SharedPrefsStore

/**
 * One-time guide tips, each known by its number; a tip counts as shown once markShown stored it.
 */
object TipsManager {

    /**
     * Tip 3 uses the key K_TIPS_SHOWN_3; every Int, including negatives, gets its own key.
     */
    private fun key(id: Int) = "K_TIPS_SHOWN_$id"

    fun needShow(id: Int): Boolean = !SharedPrefsStore.getBoolean(key(id), false)

    fun markShown(id: Int) {
        SharedPrefsStore.putBoolean(key(id), true)
    }
}
