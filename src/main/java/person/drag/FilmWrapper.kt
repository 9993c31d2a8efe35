/*
 * Wraps a Film and derives its display values from the film's purchase, use, cover and picture
 * fields, along with flags passed in by the caller such as isSelf. The wrapper also carries
 * mutable UI state (isSelected, isExpanded, recommendStatus). recommendStatus feeds
 * isPortableAllowed and getShelfStatus, so it must be set before those are called. None of the
 * methods change the wrapped film.
 */
package person.drag

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.person.constants.FilmPorStatus
import com.pririvia.camera.person.constants.FilmRecommendStatus
import com.pririvia.camera.person.constants.FilmShelfStatus

class FilmWrapper(val film: Film) {
    /**
     * Uses the tag name when it is non-empty and falls back to film.name otherwise. For example,
     * tagName "" or null returns the name.
     */
    fun getDisplayName(): String {
        var tagName = film.tagName
        if (tagName.isNullOrEmpty()) {
            tagName = film.name
        } else {
            tagName = film.tagName ?: ""
        }
        return tagName
    }

    /**
     * An ACTIVITY-special film with hasGet 0 is always free. Otherwise the film is free only when
     * it has at most one cover, is not bought and isSelf is false. For example, two covers give
     * false.
     */
    fun isFreeToGet(isSelf: Boolean): Boolean {
        val hasCount = film.cover2d.size
        return if (film.special == Good.State.ACTIVITY.type && film.hasGet == 0) {
            true
        } else {
            (hasCount > 1 || film.isBuy || isSelf).not()
        }
    }


    /**
     * When status is true, the only requirement is that the film is bought or isSelf is true. When
     * status is false, recommendStatus must also not be PORTABLE.
     */
    fun isPortableAllowed(
        status: Boolean = false,
        isSelf: Boolean
    ): Boolean {
        return if (status) {
            if (!film.isBuy && !isSelf) {
                false
            } else {
                // the use state is read but does not change the result
                film.isUse
                true
            }
        } else {
            (film.isBuy || isSelf) && resolveRecommendStatus() != FilmRecommendStatus.PORTABLE
        }
    }

    private fun resolveRecommendStatus(): FilmRecommendStatus {
        return recommendStatus
    }

    fun isUnused(): Boolean {
        return film.isUse.not()
    }

    var isSelected: Boolean = false

    var isExpanded: Boolean = false

    /**
     * Defaults to NORMAL, so the PORTABLE checks pass until a caller changes it.
     */
    var recommendStatus: FilmRecommendStatus = FilmRecommendStatus.NORMAL

    /**
     * True only for the three listed FilmPicture formats. The list is rebuilt on every call.
     */
    fun isWidePicture(): Boolean {
        return film.pictureFormat in listOf(
            FilmPicture.PIC_120,
            FilmPicture.PIC_2020NY120,
            FilmPicture.PIC_IMAX67
        )
    }

    /**
     * If useMotion is false, the result is NORMAL whatever the use state. Otherwise it reflects
     * film.isUse.
     */
    fun getPorStatus(useMotion: Boolean): FilmPorStatus {
        return if (useMotion.not()) {
            FilmPorStatus.NORMAL
        } else {
            if (film.isUse) {
                FilmPorStatus.SEL_USING
            } else {
                FilmPorStatus.SEL_UN_USE
            }
        }
    }

    fun getName(): String {
        return film.name
    }

    /**
     * Returns "" when there are no covers. A film that is not bought, with isSelf false, shows its
     * last cover; otherwise it shows the first. For example, with three covers that is index 2
     * versus index 0, and with one cover both cases pick the same image.
     */
    fun getCoverImage(isSelf: Boolean): String {
        val size = film.cover2d.size
        return if (size > 0) {
            if (!film.isBuy && !isSelf) {
                film.cover2d[size - 1]
            } else {
                film.cover2d[0]
            }
        } else {
            ""
        }
    }

    /**
     * Outside shelf selection the status is always NORMAL. Inside it, a film that is bought or has
     * isSelf true splits on whether recommendStatus is PORTABLE. Any other film gets SEL_NO_PAY.
     */
    fun getShelfStatus(
        isSelectShelf: Boolean,
        isSelf: Boolean
    ): FilmShelfStatus {
        return if (isSelectShelf) {
            if (film.isBuy || isSelf) {
                if (resolveRecommendStatus() == FilmRecommendStatus.PORTABLE) {
                    FilmShelfStatus.SEL_PAY_POR
                } else {
                    FilmShelfStatus.SEL_PAY_NO_POR
                }
            } else {
                FilmShelfStatus.SEL_NO_PAY
            }
        } else {
            FilmShelfStatus.NORMAL
        }
    }
}
