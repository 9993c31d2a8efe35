/*
 * Maps named cache entries to folders under one of six storage roots, and creates, sizes and
 * deletes those folders. Entries are kept in two separate places. registeredCaches is filled by
 * registerCache, or by the constructor when registerOnCreate is true, and totalCacheSize and
 * clearAllCaches walk it. cacheByKey is filled by putCache or initCacheDir, and every lookup by
 * key string uses it. An entry stored in only one of the two is unseen by the other path. Roots
 * are taken from RuntimeContext's application Context, so RuntimeContext.init must have run before
 * a category can give a directory.
 */
package com.pririvia.camera.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pririvia.camera.base.app.RuntimeContext;

import app.camera.util.BuglyHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AppCacheFileUtils {

    /**
     * A plain list with no duplicate check, so an entry registered twice has its root counted
     * twice by totalCacheSize.
     */
    public static final List<CacheEntry> registeredCaches = new ArrayList<>();
    /**
     * The first entry stored for a key stays; putCache never replaces it.
     */
    public static final ConcurrentHashMap<String, CacheEntry> cacheByKey = new ConcurrentHashMap<>();
    /**
     * Middle folder used only for SDExtStorage entries: root/cacheFolderName/key.
     */
    public static String cacheFolderName = "Biu";

    public static class CacheEntry {
        public String key;
        public Category category;
        /**
         * When true, a key folder created by resolveCacheFile also gets a .nomedia file.
         */
        public boolean autoCreate = false;
        public boolean registerOnCreate = false;

        public CacheEntry(String key, Category category, boolean autoCreate) {
            this(key, category, autoCreate, false);
        }

        public CacheEntry(String key, Category category, boolean autoCreate, boolean registerOnCreate) {
            this.key = key;
            this.category = category;
            this.autoCreate = autoCreate;
            this.registerOnCreate = registerOnCreate;
            // Adds the entry only to the list used for sizing and clearing, not to the key map, so
            // key lookups don't find it until putCache or initCacheDir is also called.
            if (registerOnCreate) {
                AppCacheFileUtils.registerCache(this);
            }
        }

        public static String keyOf(CacheEntry e) {
            return e.key;
        }

        public static File dirOf(CacheEntry e) {
            return e.getCacheDir();
        }

        public static boolean isAutoCreate(CacheEntry e) {
            return e.autoCreate;
        }

        /**
         * A null category gives a null root, which every caller treats as unavailable and skips.
         */
        private File getCacheDir() {
            return category == null ? null : category.cacheDir();
        }

        public String getName() {
            return key;
        }

        public Category getCategory() {
            return category;
        }

        public boolean shouldRegister() {
            return registerOnCreate;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    /**
     * The four external categories give null when external storage isn't mounted; DataCache and
     * DataFiles always point into the app's internal storage.
     */
    public enum Category {
        SDAndrCache {
            @Override
            public File cacheDir() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                return AppCacheFileUtils.getAppContext().getExternalCacheDir();
            }
        },
        SDAndrFiles {
            @Override
            public File cacheDir() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                return AppCacheFileUtils.getAppContext().getExternalFilesDir(null);
            }
        },
        DataCache {
            @Override
            public File cacheDir() {
                return AppCacheFileUtils.getAppContext().getCacheDir();
            }
        },
        DataFiles {
            @Override
            public File cacheDir() {
                return AppCacheFileUtils.getAppContext().getFilesDir();
            }
        },
        SDExtStorage {
            @Override
            public File cacheDir() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                return Environment.getExternalStorageDirectory();
            }
        },
        SDDCIMExtStorage {
            @Override
            public File cacheDir() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            }
        };

        public abstract File cacheDir();
    }

    public static void registerCache(CacheEntry entry) {
        addToRegistry(entry);
    }

    /**
     * Appends without checking for duplicates.
     */
    public static void addToRegistry(CacheEntry entry) {
        registeredCaches.add(entry);
    }


    /**
     * Does nothing for a null dir or when .nomedia already exists. An IOException is reported
     * through BuglyHelper and is otherwise ignored.
     */
    public static void createNoMediaFile(File cacheDir) {
        if (cacheDir == null) return;

        File noMediaFile = new File(cacheDir, ".nomedia");
        if (noMediaFile.exists()) {
            return;
        }

        try {
            noMediaFile.createNewFile();
        } catch (IOException e) {
            BuglyHelper.INSTANCE.reportException(e);
        }
    }

    /**
     * Deletes each category root itself, for example the whole app cache dir for DataCache, not
     * just the per-key subfolders. For the shared external storage and DCIM categories only the
     * key folder is deleted.
     */
    public static void clearAllCaches() {
        // Loops over a copy of the list, so registrations made during the loop don't disturb it.
        for (CacheEntry c : new ArrayList<>(registeredCaches)) {
            File dir = CacheEntry.dirOf(c);
            if (dir == null) continue;
            if (c.getCategory() == Category.SDExtStorage) {
                // The same root/cacheFolderName/key path that resolveCacheFile builds for this
                // category.
                dir = new File(new File(dir, cacheFolderName), c.getName());
            } else if (c.getCategory() == Category.SDDCIMExtStorage) {
                dir = new File(dir, c.getName());
            }
            deleteRecursively(dir);
        }
    }

    /**
     * Depth-first: children go before their directory, because File.delete doesn't remove a
     * non-empty directory. Failed deletes are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        dir.delete();
    }

    /**
     * Example: a folder with a 100-byte file and a subfolder holding a 50-byte file gives 150.
     */
    public static long sizeOf(File directory) {
        long length = 0;
        // A missing or unreadable directory counts as zero, because listFiles returns null for
        // it.
        File[] files = directory.listFiles();
        if (files == null) return 0;
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += sizeOf(file);
        }
        return length;
    }

    /**
     * Adds up the category roots, not the key folders. A DataCache entry therefore counts the
     * whole app cache directory, and two entries in the same category count that root twice.
     */
    public static long totalCacheSize() {
        List<File> dirs = listCacheDirs();
        long totalSize = 0;
        for (File dir : dirs) {
            if (dir != null) {
                totalSize += sizeOf(dir);
            }
        }
        return totalSize;
    }

    /**
     * For key "photo" with cacheFolderName "Biu", SDExtStorage resolves to <external
     * root>/Biu/photo, and DataCache to <cache dir>/photo. The .nomedia file is written only when
     * this call created the key folder and autoCreate is set.
     */
    public static File resolveCacheFile(CacheEntry cacheKey) {
        File rootDir = CacheEntry.dirOf(cacheKey);
        if (rootDir == null) return null;

        if (cacheKey.getCategory() == Category.SDExtStorage) {
            rootDir = new File(CacheEntry.dirOf(cacheKey), cacheFolderName);
        } else {
            rootDir = CacheEntry.dirOf(cacheKey);
            if (rootDir == null) {
                return null;
            }
        }
        if (!rootDir.exists()) {
            // Gives null when the root can't be created or doesn't end up as a directory.
            if (!(rootDir.mkdirs() && rootDir.isDirectory())) return null;
        }

        File cacheDir = new File(rootDir, cacheKey.getName());
        // If mkdirs fails here, the File is still returned and may not exist.
        if (!cacheDir.exists()) {
            boolean created = cacheDir.mkdirs();
            if (created && CacheEntry.isAutoCreate(cacheKey)){
                createNoMediaFile(cacheDir);
            }
        }
        return cacheDir;
    }

    /**
     * Looks only in cacheByKey, so an entry that is only in registeredCaches gives null.
     */
    public static File getCacheDirByKey(String cacheKey) {
        CacheEntry entry = findCache(cacheKey);
        if (entry != null) {
            return resolveCacheFile(entry);
        }
        return null;
    }

    /** The share helper reads a registered dir by key under this name. */
    public static File getFile(String cacheKey) {
        return getCacheDirByKey(cacheKey);
    }

    public static CacheEntry findCache(String cacheKey) {
        // A null or empty key returns null before reaching the map, since ConcurrentHashMap
        // rejects a null key.
        if (!TextUtils.isEmpty(cacheKey)) {
            return cacheByKey.get(cacheKey);
        }
        return null;
    }

    /**
     * Gives category roots only, skipping those that are unavailable right now.
     */
    public static List<File> listCacheDirs() {
        List<File> dirs = new ArrayList<>();
        for (CacheEntry c : registeredCaches) {
            File d = CacheEntry.dirOf(c);
            if (d != null) dirs.add(d);
        }
        return dirs;
    }

    public static Context getAppContext() {
        return getApplicationContext();
    }


    public static Context getApplicationContext() {
        return RuntimeContext.getAppContext();
    }


    public static String buildTimestampName(String suffix) {
        // Gives 14 digits (year to second, device local time) followed by the suffix. Locale.US
        // keeps them ASCII digits. Making a new formatter on each call means no SimpleDateFormat
        // instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timestamp = formatter.format(new Date()) + suffix;
        return timestamp;
    }

    // 返回单位：MB
    public static long getAvailableSpaceMb() {
        long MEGABYTE = 1024L * 1024L;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalFilesDir = getApplicationContext().getExternalFilesDir(null);
            if (externalFilesDir != null) {
                StatFs stat = new StatFs(externalFilesDir.getPath());
                // Both values are cast to long before multiplying so that large volumes don't
                // overflow an int. For example, 4096-byte blocks × 262144 available blocks =
                // 1073741824 bytes, which gives 1024 MB. The division rounds down, and -1 means
                // external storage isn't mounted or has no files dir.
                long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();
                return bytesAvailable / MEGABYTE;
            }
        }
        return -1;
    }

    public static void putCache(CacheEntry entry) {
        if (entry == null) return;

        // When the key already exists, the new entry is dropped without notice.
        if (!cacheByKey.containsKey(CacheEntry.keyOf(entry))) {
            cacheByKey.put(CacheEntry.keyOf(entry), entry);
        }
    }

    /**
     * A cache entry as the start-up declares it (CacheSetup): key, category and the two flags.
     */
    public static class CacheDirConfig extends CacheEntry {
        public CacheDirConfig(String key, Category category, boolean autoCreate, boolean registerOnCreate) {
            super(key, category, autoCreate, registerOnCreate);
        }
    }

    /**
     * The business name is the folder that SDExtStorage entries go in.
     */
    public static void setBusinessPrefix(String prefix) {
        setCacheFolderName(prefix);
    }

    /**
     * Only the key map is filled, so unless registerOnCreate was set, the entry isn't counted by
     * totalCacheSize or removed by clearAllCaches.
     */
    public static void initCacheDir(CacheEntry entry) {
        putCache(entry);
    }

    /**
     * The directory of a key given to initCacheDir, made if missing; null for an unknown key or an
     * unavailable root.
     */
    public static File getCacheDir(String cacheKey) {
        return getCacheDirByKey(cacheKey);
    }

    /**
     * The same lookup as getCacheDir, as is the next method.
     */
    public static File getDir(String cacheKey) {
        return getCacheDirByKey(cacheKey);
    }

    public static File j(String cacheKey) {
        return getCacheDirByKey(cacheKey);
    }

    /**
     * Only SDExtStorage paths resolved after this call use the new name; folders already created
     * stay where they are.
     */
    public static void setCacheFolderName(String folderName) {
        AppCacheFileUtils.cacheFolderName = folderName;
    }
}
