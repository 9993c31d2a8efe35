package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dralavo.commonutil.system.RuntimeContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安卓10权限修改之后 方便简单的处理大部分媒体文件的对应工具类
 */
public class MediaFileUtils {
    public static final String TAG = "AndroidTen";


    /**
     * 保存图片到相册
     *
     * @param childDir 相册子路径,比如  childDir/XXXX
     * @param fileName 完整文件名,比如图片名称  fileName.*
     * @return 返回第一个的uri如插入失败返回null
     */
    public static Uri saveImageToDcim(String path, String fileName, String childDir) {
        return insertMedia(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", fileName, Environment.DIRECTORY_DCIM + File.separator + childDir);
    }


    /**
     * 保存视频到相册
     *
     * @param childDir 相册子路径,比如  childDir/XXXX
     * @param fileName 完整文件名,比如图片名称  fileName.*
     */
    public static Uri saveVideoToDcim(String path, String fileName, String childDir) {

        return insertMedia(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", fileName, Environment.DIRECTORY_DCIM + File.separator + childDir);
    }


    /**
     * 保存图片到相册
     *
     * @param childDir 相册子路径,比如  childDir/XXXX
     * @param fileName 完整文件名,比如图片名称  fileName.*
     * @return 返回第一个的uri如插入失败返回null
     */
    public static Uri saveImageToPictures(String path, String fileName, String childDir) {
        // With childDir "MyApp" the relative path becomes Pictures/MyApp.
        return insertMedia(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*", fileName, Environment.DIRECTORY_PICTURES + File.separator + childDir);
    }


    /**
     * 利用mediastore 复制文件
     *
     * @param oldPath      --  File类型文件
     * @param baseUri      --  可以是图片路径或视频路径,
     *                     --  图片保存地址:MediaStore.Images.Media.EXTERNAL_CONTENT_URI
     *                     --  视频保存地址:MediaStore.Video.Media.EXTERNAL_CONTENT_URI
     * @param mimeType     -- 要保存的类型   视频文件 video/*  图片文件 image/*
     * @param fileName     --  要保存到相册的名称   最终在相册显示的名称
     * @param relativePath -- 相册下的相对路径, 格式为 Environment.DIRECTORY_DCIM + File.separator+ XXX  决定保存在哪个文件夹下面
     * @return -- uri
     */
    public static Uri insertMedia(String oldPath, Uri baseUri, String mimeType, String fileName, String relativePath) {
        // Throws instead of returning null below API 29, because RELATIVE_PATH only exists from
        // Android Q; callers on older devices must check isBelowAndroidQ first.
        if (isBelowAndroidQ()) {
            throw new RuntimeException("android 版本需要大于等于29 ！");
        }
        ContentResolver resolver = RuntimeContext.getApplicationContext().getContentResolver();
        // No resolver means nothing is inserted and null is returned.
        if (resolver == null) return null;
        //设置保存参数到ContentValues中
        ContentValues contentValues = new ContentValues();
        //设置文件名
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        //设置文件类型
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        //android Q中不再使用DATA字段，而用RELATIVE_PATH代替
        //RELATIVE_PATH是相对路径不是绝对路径
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);

        // Declared outside the try so the finally block can close whichever streams were opened.
        InputStream is = null;
        OutputStream os = null;
        Uri insertUri = null;
        try {
            //插入
            insertUri = resolver.insert(baseUri, contentValues);
            // insert returns null when the row cannot be created; the method then returns that
            // null with nothing written.
            if (insertUri != null) {
                os = resolver.openOutputStream(insertUri);
                // Returns null when no output stream can be opened for the new row.
                if (os == null) {
                    return null;
                }

                File inputFile = new File(oldPath);
                // 源文件不存在时 返回已插入但内容为空的uri
                if (inputFile.exists()) {
                    is = new FileInputStream(inputFile);

                    //bufferSize 一般使用1024或其倍数
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks: a 2500-byte file is read as 1024, 1024 and 452
                    // bytes, then read returns -1 and the loop ends.
                    int byteCount;
                    //开始复制
                    while ((byteCount = is.read(buffer)) != -1) {
                        os.write(buffer, 0, byteCount);
                    }
                }

            }
        } catch (Exception e) {
            // Any exception while inserting, opening or copying makes the method return null.
            e.printStackTrace();
            insertUri = null;
        } finally {
            // Each close has its own try, so a failure on one stream does not skip closing the
            // other; a close failure also makes the result null.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
                insertUri = null;
            }
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
                insertUri = null;
            }
        }
        return insertUri;
    }


    /**
     * 保存视频到Movies目录
     *
     * @param childDir 相册子路径,比如  childDir/XXXX
     * @param fileName 完整文件名,比如图片名称  fileName.*
     */
    public static Uri saveVideoToMovies(String path, String fileName, String childDir) {

        return insertMedia(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*", fileName, Environment.DIRECTORY_MOVIES + File.separator + childDir);
    }


    /**
     * 当前系统版本是否低于andriod 10 也就是 Android Q 29
     */
    public static boolean isBelowAndroidQ() {
        // True for SDK_INT 28 and lower, false from 29 (Q) on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }


    /**
     * 把uri拷贝到相应的file路径下
     */
    public static boolean copyUriToFile(Uri uri, String path) {
        boolean success = false;
        if (uri == null || !isExternalMediaUri(uri.toString()))
            return false;
        ContentResolver resolver = RuntimeContext.getApplicationContext().getContentResolver();
        if (resolver == null)
            return false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInStream = null;
        BufferedOutputStream bufferedOutStream = null;
        try {
            inputStream = resolver.openInputStream(uri);
            // FileOutputStream creates or truncates the target; a missing parent directory throws
            // and is caught, giving false, and a null stream from openInputStream fails on the
            // first read the same way.
            fileOutputStream = new FileOutputStream(new File(path));
            bufferedInStream = new BufferedInputStream(inputStream);
            bufferedOutStream = new BufferedOutputStream(fileOutputStream);

            byte[] buffer = new byte[1024];
            int len;
            while ((len = bufferedInStream.read(buffer)) != -1) {
                bufferedOutStream.write(buffer, 0, len);
                bufferedOutStream.flush();
            }
            // Reached only after the whole source has been copied to end of stream; any earlier
            // exception leaves success false.
            success = true;
        } catch (Exception e) {
            // 拷贝失败 返回false
        } finally {
            // The buffered wrappers are closed before the streams they wrap, so any bytes still
            // buffered are flushed into the file stream first.
            try {
                if (bufferedOutStream != null) {
                    bufferedOutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bufferedInStream != null) {
                    bufferedInStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /***
     * 校验path对应的文件是否存在
     * - path为空 返回false
     * - 版本低于安卓10 或 非content://media路径 判断file路径是否存在
     * - 版本不低于安卓10 且为content://media路径 判断资源是否可读
     */
    public static Boolean checkFileExists(String path) {
        // Null, empty or whitespace-only paths count as missing.
        if (path == null || path.trim().isEmpty()) {
            return false;
        }

        if (MediaFileUtils.isBelowAndroidQ() || !path.startsWith("content://media")) {
            return new File(path).exists();
        }

        return isContentUriValid(path);
    }

    /**
     * 通过ContentResolver判断Uri是否实际有效 , 具有可读文件描述
     */
    public static boolean isContentUriValid(String uriStr) {
        // Opening a read descriptor shows the content exists and is readable. The descriptor is
        // closed at once, and only a successful open and close counts. Any exception, such as a
        // missing row or a denied permission, returns false.
        try {
            Uri uri = Uri.parse(uriStr);
            ContentResolver resolver = RuntimeContext.getApplicationContext().getContentResolver();
            if (resolver == null)
                return false;
            AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
            if (fd == null)
                return false;
            try {
                fd.close();
            } catch (IOException e) {
                return false;
            }
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * 判断Sdk版本是否不低于安卓10 并且是否以content://media/external开头
     */
    public static boolean isLegacyExternalMediaPath(String path) {

        // Combines the SDK check with the external media prefix test, so it is always false below
        // API 29.
        return !MediaFileUtils.isBelowAndroidQ() &&  MediaFileUtils.isExternalMediaUri(path);
    }

    /**
     * 判断安卓10上图片是否为 content://media/external/images/media uri
     *
     * @return true if uri is android Q image uri, false otherwise
     */
    public static boolean isImageUri(String uri) {
        return !MediaFileUtils.isBelowAndroidQ()
                && !TextUtils.isEmpty(uri)
                && uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    /**
     * Mirrors isImageUri for the video collection URI.
     */
    public static boolean isVideoUri(String uri) {
        return !MediaFileUtils.isBelowAndroidQ()
                && !TextUtils.isEmpty(uri)
                && uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }

    public static boolean isExternalMediaUri(String uri) {
        return !TextUtils.isEmpty(uri) && uri.startsWith("content://media/external");
    }

    /**
     * 安卓10 的图片保存是 保存为content话path路径, 并非具体图片文件的路径地址
     * 无法使用BitmapFactory.getOption 获取图片的真实宽高等信息
     * 因此安卓10下的兼容方案是 通过查询 文件夹下的对应ID 然后解析其中内容
     *
     * @param path content://路径 取最后一段作为图片ID, 其他路径直接作为图片ID
     */
    public static int[] getImageWidthHeight(String path) {
        // Stays {0, 0} when the resolver is missing or no row has the ID.
        int[] wh = new int[]{0, 0};
        String imageId = path;
        if (path.startsWith(ContentResolver.SCHEME_CONTENT+"://")) {
            int start =path.lastIndexOf("/");
            long len = path.length();
            if (start > 0 
                && start + 1 < len) {
                imageId = path.substring(start+1);
            }
        }
        String s = "queryImgWidthHeight path:" + path
                + ", MediaStore.Images.Media._ID:" + imageId;
        ContentResolver resolver = RuntimeContext.getApplicationContext().getContentResolver();
        if (resolver == null)
            return wh;
        // Matches the ID through a bound selection argument and reads only the first row returned.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT}, MediaStore.Images.ImageColumns._ID + "=?", new String[]{imageId}, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                s = "queryImgWidthHeight width:" + width
                        + ", height:" + height;
                wh[0] = width;
                wh[1] = height;
            }
            cursor.close();
        }
        return wh;
    }
}
