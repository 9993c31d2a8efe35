/*
 * Six independent busy flags live in one shared instance that getInstance returns. The instance is
 * created once, inside InstanceHolder. isUnlock is true only when every flag is false, and reset
 * clears all six together; the setters each change one flag.
 */
package app.film.animation

/**
 * Process-wide gate over the animation flags, interception and a film change; each flag is cleared
 * only by its own setter or by reset(), so a flag left true keeps isUnlock() false.
 */
class AnimationManager {
    companion object {
        const val TAG = "AnimationManager"

        fun getInstance(): AnimationManager {
            return InstanceHolder.manager
        }
    }

    private var isFilmFlipAnimating: Boolean = false
    private var isFilmInsideAnimating: Boolean = false
    private var isFilmListAnimating: Boolean = false
    private var isFilmListItemAnimating: Boolean = false
    private var isIntercepted: Boolean = false
    private var isFilmChanging: Boolean = false

    object InstanceHolder {
        val manager = AnimationManager()
    }

    /**
     * The constructor is public, so more instances can be made; each has its own flags, separate
     * from the shared one.
     */
    constructor() {
    }

    fun isUnlock() : Boolean {
        return (!isFilmFlipAnimating && !isFilmInsideAnimating && !isFilmListAnimating && !isFilmListItemAnimating
                && !isIntercepted && !isFilmChanging)
    }

    /**
     * After this, isUnlock returns true until a setter sets some flag to true again.
     */
    fun reset() {
        isFilmFlipAnimating = false
        isFilmInsideAnimating = false
        isFilmListAnimating = false
        isFilmListItemAnimating = false
        isIntercepted = false
        isFilmChanging = false
    }

    fun setFilmFlipAnimating(value:Boolean) {
        isFilmFlipAnimating = value
    }
    fun setFilmInsideAnimating(value:Boolean) {
        isFilmInsideAnimating = value
    }
    fun setFilmListAnimating(value:Boolean) {
        isFilmListAnimating = value
    }
    fun setFilmListItemAnimating(value:Boolean) {
        isFilmListItemAnimating = value
    }
    fun setIntercepted(value: Boolean) {
        isIntercepted = value
    }
    fun setFilmChanging(value: Boolean) {
        isFilmChanging = value
    }
}
