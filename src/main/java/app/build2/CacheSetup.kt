/*
 * Registers the app's cache directories with AppCacheFileUtils in one pass. It sets a business
 * prefix first, then builds a fixed table of CacheDirConfig entries and hands each one to
 * initCacheDir in array order. Because the prefix is set before the loop, every initCacheDir call
 * runs after it.
 */
package app.build2

import com.pririvia.camera.base.util.AppCacheFileUtils

object CacheSetup {

    @JvmStatic
    fun initAppCacheDirs() {
        var dataBusinessPrefix = "fimo"
        AppCacheFileUtils.setBusinessPrefix(dataBusinessPrefix)

        // Each entry gives a name, a storage category and two positional flags. Every DataFiles
        // and DataCache entry passes true as the first flag, while the three SD storage entries
        // pass false.
        var cacheDirName = arrayOf(
            AppCacheFileUtils.CacheDirConfig(
                "temp",
                AppCacheFileUtils.Category.DataFiles,
                true,
                false
            ),
            AppCacheFileUtils.CacheDirConfig(
                "Camera",
                AppCacheFileUtils.Category.SDDCIMExtStorage,
                false,
                false
            ),
            AppCacheFileUtils.CacheDirConfig(
                "FIMO",
                AppCacheFileUtils.Category.SDDCIMExtStorage,
                false,
                false
            ),
            AppCacheFileUtils.CacheDirConfig(
                "FIMO_PHOTO",
                AppCacheFileUtils.Category.SDExtStorage,
                false,
                false
            ),

            AppCacheFileUtils.CacheDirConfig(
                "negative",
                AppCacheFileUtils.Category.DataFiles,
                true,
                false
            ),
            AppCacheFileUtils.CacheDirConfig("film", AppCacheFileUtils.Category.DataFiles, true, false),
            AppCacheFileUtils.CacheDirConfig("filmV2", AppCacheFileUtils.Category.DataFiles, true, false),
            AppCacheFileUtils.CacheDirConfig(
                "effect_photo",
                AppCacheFileUtils.Category.DataFiles,
                true,
                false
            ),
            AppCacheFileUtils.CacheDirConfig("realtime", AppCacheFileUtils.Category.DataFiles, true, false),
            AppCacheFileUtils.CacheDirConfig("pre_take", AppCacheFileUtils.Category.DataFiles, true, false),
            AppCacheFileUtils.CacheDirConfig("export", AppCacheFileUtils.Category.DataCache, true, false)
        )

        // The loop variable reuses the array's name and shadows it inside the body, and the
        // entries are initialised in the order they are declared.
        for (cacheDirName in cacheDirName) {
            AppCacheFileUtils.initCacheDir(cacheDirName)
        }

    }
}
