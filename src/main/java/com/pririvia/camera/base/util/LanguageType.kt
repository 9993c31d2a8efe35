/*
 * Lists three languages: Chinese, Japanese and English.
 */
package com.pririvia.camera.base.util

enum class LanguageType {
    /**
     * Chinese
     */
    ZH,

    /**
     * Japanese
     */
    JP,

    /**
     * English
     */
    EN
}
