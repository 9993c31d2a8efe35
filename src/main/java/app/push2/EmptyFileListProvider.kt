/*
 * Supplies no material files: getFiles returns null, not an empty list.
 */
package app.push2

import app.pushsdk.api.config.MaterialFileCache
import java.io.File

class EmptyFileListProvider : MaterialFileCache {
    override fun getFiles(): List<File>? {
        return null
    }
}
