/*
 * Converts bitmaps to JPEG files and back. Sources come from a Bitmap, a file path, a content Uri
 * or a raw pixel Buffer. They can be resized so their longer side equals a given length, and
 * saveJpeg writes them. The geometry helpers return new bitmaps, and centerCrop (with recycle
 * set), rotateBitmap and transformBitmap recycle the source whenever a distinct copy was made, so
 * callers must switch to the returned bitmap. Failures surface as an empty string or null rather
 * than as exceptions.
 */
package app.camera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;

public class BitmapFileWriter {

    /**
     * A sideSize of zero or less saves the bitmap at its own size. The method returns target
     * unchanged and does not use the path that saveJpeg returns.
     */
    public static String scaleAndSave(Bitmap src, String target, int sideSize) {
        if (sideSize > 0) {
            saveJpeg(scaleBitmap(src, sideSize, true), target);
        } else {
            saveJpeg(src, target);
        }
        return target;
    }

    /**
     * 压缩Uri文件, 改变尺寸, 存储成jpg格式, 返回存储后文件名
     */
    public static String compressUri(Context context, Uri uri, String toPath) {
        // decodeUri yields null on any open or decode error, and isValidBitmap rejects that, so
        // the method returns an empty string.
        Bitmap tmpBitmap = decodeUri(context, uri);
        if (isValidBitmap(tmpBitmap)) {
            // The fixed limit of 1000 turns a 4000x3000 image into 1000x750. It also enlarges
            // smaller images, so 500x400 becomes 1000x800.
            Bitmap newBitmap = scaleBitmap(tmpBitmap, 1000, true);
            return saveJpeg(newBitmap, toPath);
        }
        return "";
    }

    /**
     * 压缩文件, 改变尺寸, 存储成jpg格式, 返回存储后文件名
     *
     * @param fromPath 压缩源文件
     * @param toPath   目标文件
     * @return 压缩好的文件路径
     */
    public static String compressFile(String fromPath, String toPath) {
        // decodeFile returns null for a missing or undecodable file, which leads to the
        // empty-string result.
        Bitmap tmpBitmap = BitmapFactory.decodeFile(fromPath);
        if (isValidBitmap(tmpBitmap)) {
            Bitmap newBitmap = scaleBitmap(tmpBitmap, 1000, true);
            return saveJpeg(newBitmap, toPath);
        }
        return "";
    }

    /**
     * Follows the same sideSize rule as scaleAndSave but decodes from a file first. It returns an
     * empty string only when decoding fails; otherwise it returns toPath without consulting
     * saveJpeg's result.
     */
    public static String scaleFileAndSave(String fromPath, String toPath, int sideSize) {

        Bitmap tmpBitmap = BitmapFactory.decodeFile(fromPath);
        if (isValidBitmap(tmpBitmap)) {
            if (sideSize > 0) {
                saveJpeg(scaleBitmap(tmpBitmap, sideSize, true), toPath);
            } else {
                saveJpeg(tmpBitmap, toPath);
            }
            return toPath;
        }
        return "";
    }

    public static Bitmap scaleBitmap(Bitmap src, float sideSize, boolean videoMode) {

        float ratio;
        // Takes the smaller of the two factors so that both sides fit within sideSize. For
        // 4000x3000 and sideSize 1000 the factors are 0.25 and 0.333, and 0.25 gives 1000x750. The
        // factor can exceed 1, which enlarges the image. videoMode is passed on as
        // createScaledBitmap's filter flag.
        ratio = Math.min(sideSize / src.getWidth(), sideSize / src.getHeight());
        return Bitmap.createScaledBitmap(src, Math.round(ratio * src.getWidth()),
                Math.round(ratio * src.getHeight()), videoMode);
    }

    /**
     * 按宽高比 sideSize 居中裁剪
     */
    public static Bitmap centerCrop(@NonNull Bitmap src, float sideSize, boolean recycle) {
        // sideSize is the wanted width-to-height ratio. newWidth is the width that ratio allows at
        // full height, and newHeight is the height it allows at full width. Only the one that
        // matches the too-wide or too-tall case is used.
        int w = src.getWidth();
        int h = src.getHeight();
        int newWidth = Math.round(h * sideSize);
        int newHeight = Math.round(w / sideSize);


        int sw = 0;
        int sh = 0;
        int sWidth = 0;
        int sHeight = 0;
        // Example with sideSize 1. A 4000x3000 source is too wide, so newWidth is 3000, sw is 500,
        // and a 3000x3000 crop is taken from x=500. A 3000x4000 source is too tall, so the crop
        // starts at y=500.
        if (((float) w / h) > sideSize) {
            sw = (w - newWidth)/2;
            sh = 0;
            sWidth = newWidth;
            sHeight = h;
        } else if (((float) w / h) < sideSize) {
            sw = 0;
            sh = (h - newHeight) / 2;
            sWidth = w;
            sHeight = newHeight;
        } else {
            // An exact ratio match returns src itself, and src is not recycled even when recycle
            // is true.
            return src;
        }
        Bitmap cropped = Bitmap.createBitmap(src, sw, sh, sWidth, sHeight);

        // createBitmap can hand back src itself, so src is recycled only when a separate copy
        // exists.
        if (recycle && cropped != src) {
            src.recycle();
        }
        return cropped;
    }

    public static String saveJpeg(Bitmap src, String path) {
        File saveFile = new File(path);
        // The old file is removed first, then the bitmap is written as JPEG at quality 95. The
        // absolute path is returned without checking compress's boolean. An IOException, including
        // a failure to open the file, gives an empty string.
        if (saveFile.exists()) {
            saveFile.delete();
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            src.compress(Bitmap.CompressFormat.JPEG, 95, bos);
            return saveFile.getAbsolutePath();
        } catch (IOException e) {
            BuglyHelper.INSTANCE.reportException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    BuglyHelper.INSTANCE.reportException(e);
                }
            }
        }
        return "";
    }

    /**
     * src must hold width*height ARGB_8888 pixels of four bytes each, starting at its current
     * position; a 100x50 frame needs 20000 bytes. The image is written as JPEG at quality 80
     * without deleting an existing file first. Returns path on success, or null after an
     * IOException, unlike saveJpeg's empty string.
     */
    public static String saveBufferAsJpeg(Buffer src, String path, int width, int height) {
        BufferedOutputStream bos = null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(src);
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            return path;
        } catch (IOException e) {
            BuglyHelper.INSTANCE.reportException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    BuglyHelper.INSTANCE.reportException(e);
                }
            }
        }
        return null;
    }

    public static Bitmap decodeUri(Context context, Uri src) {
        return decodeUriWithOptions(context, src, null);
    }

    /**
     * option goes straight to decodeStream, and null means default decoding. Any exception while
     * opening or decoding is logged and gives null. The stream is closed whenever it was opened.
     */
    public static Bitmap decodeUriWithOptions(Context context, Uri src,
                                              BitmapFactory.Options option) {
        InputStream ins = null;
        Bitmap b = null;
        try {
            ins = context.getContentResolver().openInputStream(src);
            b = BitmapFactory.decodeStream(ins, null, option);
        } catch (Exception e) {
            LogUtils.d("BitmapUtils", "decodeUri fail", e);
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * Returns null for a null or recycled input. The rotation is filtered, and the source is
     * recycled whenever a new bitmap came back, so only the returned bitmap may be used
     * afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap src, int rotateDegree) {
        if (!isValidBitmap(src)) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        Bitmap rotated =
                Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (rotated != src) {
            if (!src.isRecycled()) {
                src.recycle();
            }
        }
        return rotated;
    }

    public static boolean isValidBitmap(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Applies m with filtering and recycles src once a distinct result exists. If memory runs out,
     * the error is reported and logged, and the unrecycled src is returned instead.
     */
    public static Bitmap transformBitmap(@NonNull Bitmap src, @NonNull Matrix m) {
        try {
            Bitmap transformedBitmap =
                    Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            if (transformedBitmap != src) {
                src.recycle();
            }
            src = transformedBitmap;
        } catch (OutOfMemoryError error) {
            BuglyHelper.INSTANCE.reportException(error);
            LogUtils.d("transformBitmap", error);
        }
        return src;
    }
}
