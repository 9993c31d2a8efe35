/*
 * Declares ButtonBean as a Good subclass with no members of its own.
 */
package app.store.button

import com.pririvia.camera.good.api.bean.Good

class ButtonBean:Good()
