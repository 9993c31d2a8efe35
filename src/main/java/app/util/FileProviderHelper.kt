package app.util

import app.config2.ConfigConstants

/**
 * Gives the authority of the app's FileProvider, for content URIs of shared files.
 */
class FileProviderHelper private constructor() {

    /**
     * Returns ConfigConstants.fileProviderAuthority unchanged on every call.
     */
    fun getFileProvider(): String = ConfigConstants.fileProviderAuthority

    companion object {
        /**
         * by lazy defaults to synchronized initialization, so all threads share one instance.
         */
        val instance: FileProviderHelper by lazy { FileProviderHelper() }
    }
}
