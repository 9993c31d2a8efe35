/*
 * Holds the dispatch key string for film app widget update events.
 */
package com.pririvia.camera.data.api

object DataConst {

    /**
     * 胶片小组件更新派发key
     */
    const val K_APP_WIDGET_FILM_UPDATE = "K_APP_WIDGET_FILM_UPDATE"

}
