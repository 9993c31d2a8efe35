/*
 * Loads, reshapes and saves Android bitmaps. loadScaledBitmap and loadBitmapWithFlip read the URI
 * scheme and take one of three paths: an android.resource URI is resolved to an id through
 * getResourceId, a file URI is decoded from its path, and any other scheme is opened as an asset
 * using the URI path. loadScaledBitmap decodes a reduced copy first and then center-crops it into
 * a new bitmap of the exact target size. The remaining helpers read EXIF rotation or MIME type,
 * rotate or mirror a bitmap, and compress a bitmap to a file, reporting success as a boolean.
 */
package app.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 图片相关的工具类
 */
public class BitmapUtils {

    /**
     * 定义图片类型
     */
    public interface ImageType {
        /**
         * getImageType returns these codes; both the image/jpeg and image/jpg MIME types map to
         * JPEG.
         */
        int UNKNOWN = -1;
        int JPEG = 1;
        int JPG = 2;
        int GIF = 3;
    }

    /**
     * Always requests ARGB_8888 output, which uses four bytes per pixel in the result bitmap.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int width, int height) {
        return loadScaledBitmap(context, uri, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 解码uri得到Bitmap对象，并调整到指定宽高返回
     *
     * @param context   上下文
     * @param uri       uri路径
     * @param dstWidth  目标宽度
     * @param dstHeight 目标高度
     * @param config    目标图片格式 {@link android.graphics.Bitmap.Config}
     * @return 调整后的图片，失败则为null
     */
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int dstWidth, int dstHeight,
                                          Config config) {
        // A null URI is rejected before the scheme is read, so every later branch can call uri
        // methods directly.
        if (uri == null) {
            return null;
        }

        Bitmap bmp = null;

        // The scheme picks the decoder: android.resource, then file, and every other scheme,
        // including a null one, falls into the asset branch.
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {

            // Stays -1 when getResourceId throws, so a bad resource URI leaves bmp null and the
            // method returns null.
            int resId = -1;
            try {
                resId = getResourceId(context, uri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (resId != -1) {
                // The resource is decoded at full size with no bounds pass or sampling, unlike the
                // file and asset branches.
                Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), resId);
                if (tmp != null) {
                    int width = tmp.getWidth();
                    int height = tmp.getHeight();
                    // A zero target dimension keeps the source size, as in the file branch.
                    if (dstWidth == 0) {
                        dstWidth = width;
                    }
                    if (dstHeight == 0) {
                        dstHeight = height;
                    }

                    // scale伸缩的比例
                    float scale = Math.max(dstWidth / (float) (width), dstHeight / (float) (height));
                    // The larger of the two ratios makes the scaled source cover the whole target,
                    // and dx/dy center it so the overflow is cropped evenly. For example, a
                    // 400x200 source into 100x100 gives scale max(0.25, 0.5) = 0.5, a 200x100
                    // image, dx = -50 and dy = 0, so 50 px are cut from each side.
                    float dx = (dstWidth - scale * width) / 2;
                    float dy = (dstHeight - scale * height) / 2;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    // The returned bitmap is always exactly dstWidth x dstHeight in the requested
                    // config, whatever the source aspect ratio.
                    Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, config);
                    Canvas canvas = new Canvas(dst);
                    // 抗锯齿
                    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(pfd);
                    canvas.drawBitmap(tmp, matrix, null);
                    // The decoded source is recycled once drawn, because only dst is returned.
                    if (!tmp.isRecycled() && !tmp.equals(dst)) {
                        tmp.recycle();
                    }
                    bmp = dst;

                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String filePath = uri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // In this first pass only outWidth and outHeight are filled in, and no pixels are
            // allocated.
            options.inJustDecodeBounds = true;// 不去真正解析图片，只是获取图片宽高
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            options.inJustDecodeBounds = false;

            int preScaleWidth = options.outWidth;
            int preScaleHeight = options.outHeight;
            // The longer source side is later divided by the longer side of the scaled size to
            // estimate how far to subsample.
            int maxSize = Math.max(preScaleWidth, preScaleHeight);
            // A zero target dimension means keep the source size on that axis.
            if (dstWidth == 0) {
                dstWidth = preScaleWidth;
            }
            if (dstHeight == 0) {
                dstHeight = preScaleHeight;
            }

            // Example: a 4000x3000 file with a 200x200 target gives scale max(0.05, 0.0667) =
            // 0.0667, a scaled size of about 266x200, so desWidth is 266 and 4000 / 266 gives
            // inSampleSize 15.
            float scale = Math.max(dstWidth / (float) preScaleWidth, dstHeight
                    / (float) preScaleHeight);

            int preWidth = (int) (preScaleWidth * scale);
            int preHeight = (int) (preScaleHeight * scale);
            int desWidth = Math.max(preWidth, preHeight);

            // When the target is larger than the source the ratio is below 1, the cast makes it 0,
            // and the decoder treats that as no subsampling. The guard prevents a division by zero
            // when the scaled size truncates to 0.
            double value = (double) maxSize / (desWidth == 0 ? 1 : desWidth);
            // 计算预览解析图片的比例
            options.inSampleSize = (int) value;

            // The second pass decodes real pixels at the reduced size and returns null if the file
            // cannot be decoded.
            bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // scale伸缩的比例
            scale = Math.max(dstWidth / (float) (width), dstHeight / (float) (height));

            float dx = (dstWidth - scale * width) / 2;
            float dy = (dstHeight - scale * height) / 2;
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, config);
            Canvas canvas = new Canvas(dst);
            // 抗锯齿
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            canvas.drawBitmap(bitmap, matrix, null);
            if (!bitmap.isRecycled() && !bitmap.equals(dst)) {
                bitmap.recycle();
            }
            bmp = dst;
        } else {// assets
            String filePath = uri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            AssetManager am = context.getAssets();
            InputStream inputStream = null;

            try {
                // A missing asset makes open throw IOException, which is caught below and leaves
                // bmp null.
                inputStream = am.open(filePath);

                if (inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // 不去真正解析图片，只是获取图片宽高
                    options.inJustDecodeBounds = true;
                    // The stream is reopened after this bounds pass before it is read again
                    // below.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                    // The sizes and sampling follow the same arithmetic as the file branch.
                    int preScaleWidth = options.outWidth;
                    int preScaleHeight = options.outHeight;
                    int maxSize = Math.max(preScaleWidth, preScaleHeight);
                    // A zero target dimension keeps the source size, as in the file branch.
                    if (dstWidth == 0) {
                        dstWidth = preScaleWidth;
                    }
                    if (dstHeight == 0) {
                        dstHeight = preScaleHeight;
                    }

                    float scale = Math.max(dstWidth / (float) preScaleWidth, dstHeight
                            / (float) preScaleHeight);

                    int preWidth = (int) (preScaleWidth * scale);
                    int preHeight = (int) (preScaleHeight * scale);
                    int desWidth = Math.max(preWidth, preHeight);

                    // 计算预览解析图片的比例
                    options.inSampleSize = maxSize / desWidth;
                    options.inJustDecodeBounds = false;

                    // An asset stream that has been read cannot be reused for a full decode, so it
                    // is closed and the same asset is opened again.
                    inputStream.close();
                    inputStream = am.open(filePath);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);

                    // The stream is closed before the null check, so the early return does not
                    // leave it open.
                    inputStream.close();
                    if (bitmap == null) {
                        return null;
                    }

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // scale伸缩的比例
                    scale = Math.max(dstWidth / (float) (width), dstHeight / (float) (height));
                    float dx = (dstWidth - scale * width) / 2;
                    float dy = (dstHeight - scale * height) / 2;
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(dx, dy);
                    Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, config);
                    Canvas canvas = new Canvas(dst);
                    // 抗锯齿
                    PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                    canvas.setDrawFilter(pfd);
                    canvas.drawBitmap(bitmap, matrix, null);
                    if (!bitmap.isRecycled() && !bitmap.equals(dst)) {
                        bitmap.recycle();
                    }
                    bmp = dst;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        return bmp;
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, still exceed the limits. The
     * loop ends with the largest power of two that keeps both sides at least as large as the
     * limits. Example: for 4000x3000 with limits 1280x720, halves are 2000 and 1500; at 1 both
     * exceed, so it becomes 2; at 2, 1000 is not above 1280, so the result is 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int m_maxWidth, int m_maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width  = options.outWidth;
        int inSampleSize = 1;

        // An image already within both limits keeps a sample size of 1 and is decoded at full
        // size.
        if (height > m_maxHeight || width > m_maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > m_maxHeight
                    && (halfWidth / inSampleSize) > m_maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes, reading the bounds first and then decoding pixels with the
     * power-of-two sample size. The result can still be larger than dstWidth x dstHeight, and it
     * is null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledFile(final File file, int dstWidth, int dstHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.toString(), options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.toString(), options);
    }

    /**
     * Builds a URI with the numeric id as its only path segment, which getResourceId parses back
     * and the resource branches of the load methods accept.
     */
    public static Uri getResourceUri(Context ctx, int defResId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + ctx.getPackageName() + "/" + defResId);
    }

    /**
     * 获取图片旋转角度
     *
     * @param filePath filePath String
     * @return 图片旋转角度，exif拿不到旋转角度也会返回0
     */
    public static int getExifRotation(String filePath) {

        // Stays 0 for normal, undefined and mirrored orientations, and also when the EXIF data
        // cannot be read.
        int rotation = 0;
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    /**
     * 获取图片的MIME类型
     *
     * @param filePath 图片路径
     * @return 图片的MIME类型，路径为空时为null
     */
    public static String getImageMimeType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // A bounds-only decode fills in outMimeType without allocating pixels. The field stays
        // null when the file cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        return options.outMimeType;
    }

    /**
     * 获取图片文件格式
     *
     * @param filePath 图片路径
     * @return 文件格式，ImageType.UNKNOWN代表未知
     */
    public static int getImageType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return ImageType.UNKNOWN;
        }

        int type;
        // A file that cannot be decoded gives a null MIME type, which falls to UNKNOWN below.
        String mimeType = getImageMimeType(filePath);
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mimeType)) {
            type = ImageType.UNKNOWN;
        } else {
            //image/gif image/jpeg image/jpg image/png
            int fileType;
            // The MIME string is first turned into an intermediate code, which the second switch
            // then maps to an ImageType value. Any MIME type not listed becomes UNKNOWN.
            switch (mimeType) {
                case "image/gif":
                    fileType = 3;
                    break;
                case "image/jpeg":
                    fileType = 1;
                    break;
                case "image/jpg":
                    fileType = 2;
                    break;
                case "image/png":
                    fileType = 0;
                    break;
                default:
                    fileType = -1;
                    break;
            }

            switch (fileType) {
                case 1:
                case 2:
                    type = ImageType.JPEG;
                    break;
                case 3:
                    type = ImageType.GIF;
                    break;
                case 0:
                    type = ImageType.JPG;
                    break;

                default:
                    type = ImageType.UNKNOWN;
                    break;
            }
        }

        return type;
    }

    /**
     * Get the resource ID represented by this URI. Throws if the URI is malformatted or refers to
     * a resource that doesn't exist.
     */
    public static int getResourceId(Context context, Uri uri) throws FileNotFoundException {
        // Accepts either one numeric segment, such as pkg/2131230720, or a type/name pair resolved
        // with getIdentifier. For example, drawable/icon calls getIdentifier("icon", "drawable",
        // packageName). The app's own package name is used, not the URI authority.
        List<String> paths = uri.getPathSegments();
        if (paths == null) {
            throw new FileNotFoundException("No path: " + uri);
        } else {
            int id = -1;
            int size = paths.size();
            if (size == 1) {
                try {
                    id = Integer.parseInt(paths.get(0));
                } catch (NumberFormatException e) {
                    throw new FileNotFoundException("Single path segment is not a resource ID: " + uri);
                }
            } else {
                if (size != 2) {
                    // A URI with no path segments also reaches this throw, because its size is
                    // neither 1 nor 2.
                    throw new FileNotFoundException("More than two path segments: " + uri);
                }

                id = context.getResources().getIdentifier(paths.get(1), paths.get(0), context.getPackageName());
            }

            // getIdentifier returns 0 for an unknown name, so that case is reported as a missing
            // resource.
            if (id == 0) {
                throw new FileNotFoundException("No resource found for: " + uri);
            } else {
                return id;
            }
        }
    }

    /**
     * 获取翻转矩阵参数
     *
     * @param flip 翻转参数 0:水平翻转， 1:垂直翻转
     * @return 翻转矩阵的float数组，flip不为0或1时为null
     */
    public static float[] getFlipMatrixValues(final int flip) {
        // The nine values are a row-major 3x3 matrix in the order Matrix.setValues reads. Mode 0
        // negates the x scale (left-right mirror) and mode 1 negates the y scale (top-bottom
        // mirror). A new array is returned on each call.
        switch (flip) {

            case 0:
                float[] temp0 = {
                        -1, 0, 0,
                        0, 1, 0,
                        0, 0, 1
                };
                return temp0;

            case 1:
                float[] temp1 = {
                        1, 0, 0,
                        0, -1, 0,
                        0, 0, 1
                };
                return temp1;
        }


        return null;
    }

    /**
     * 判断给定路径的图片是否为GIF图片
     *
     * @param filePath 图片路径
     * @return true:GIF格式;false:不为GIF格式
     */
    public static boolean isGifFile(String filePath) {
        // Compares the file's first two bytes with a fixed signature. A null path, a failed open
        // or any read exception gives false.
        FileInputStream is;
        byte[] b = new byte[2];
        StringBuilder builder = new StringBuilder();
        try {
            if (filePath != null) {
                is = new FileInputStream(filePath);
                if (is.read(b) != -1) {
                    for (int i = 0; i < 2; i++) {
                        // Masking with 0xFF turns each signed byte into its 0–255 value, which is
                        // appended as decimal digits before the whole string is parsed and
                        // compared with 7173.
                        builder.append(b[i] & (0xFF));
                    }
                    if (Integer.parseInt(builder.toString()) == 7173) {
                        is.close();
                        return true;
                    }
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解码uri得到Bitmap对象，并按翻转模式翻转
     *
     * @param filpMode 翻转参数，参见getFlipMatrixValues()
     * @param uri      uri路径
     * @return 翻转后的图片，失败则为null
     */
    public static Bitmap loadBitmapWithFlip(Context context, int filpMode, Uri uri) {
        // Follows the same three scheme branches as loadScaledBitmap but decodes at full size with
        // no scaling. A flip mode other than 0 or 1 returns the decoded bitmap unchanged.
        if (uri == null) {
            return null;
        }

        Bitmap bmp = null;

        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {

            int resId = -1;
            try {
                resId = getResourceId(context, uri);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            if (resId != -1) {
                Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), resId);
                if (tmp != null) {
                    float[] flipMatrixValues = getFlipMatrixValues(filpMode);
                    if (flipMatrixValues != null) {
                        Matrix matrix = new Matrix();
                        matrix.setValues(flipMatrixValues);
                        // createBitmap applies the mirror matrix with filtering and places the
                        // mirrored pixels in a new bitmap of the same width and height.
                        bmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
                    } else {
                        bmp = tmp;
                    }
                }
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String filePath = uri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // This is already the default, so the file is decoded in a single full-size pass.
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return null;
            }

            float[] flipMatrixValues = getFlipMatrixValues(filpMode);
            if (flipMatrixValues != null) {
                Matrix matrix = new Matrix();
                matrix.setValues(flipMatrixValues);
                bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } else {
                bmp = bitmap;
            }
        } else {// assets
            String filePath = uri.getPath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            AssetManager am = context.getAssets();
            InputStream inputStream = null;
            try {
                inputStream = am.open(filePath);

                if (inputStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (bitmap == null) {
                        return null;
                    }
                    float[] flipMatrixValues = getFlipMatrixValues(filpMode);
                    if (flipMatrixValues != null) {
                        Matrix matrix = new Matrix();
                        matrix.setValues(flipMatrixValues);
                        bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else {
                        bmp = bitmap;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return bmp;
    }

    /**
     * 使用Matrix旋转图片
     *
     * @param bitmap 需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // A null bitmap is returned as null. For 90 or 270 degrees the width and height of the
        // result are swapped.
        if (bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 压缩原图到目标路径
     *
     * @param fromPath 源路径
     * @param degree   压缩图片时的旋转角度
     * @param toPath   目标路径
     * @return 压缩成功返回true, 否则false
     */
    public static boolean compressImageFile(final String fromPath, final int degree, final String toPath) {
        try {
            // Sampling is limited to 1280 wide and 720 high whatever the orientation. For example,
            // a 3000x4000 portrait image gets sample size 2 and is decoded at about 1500x2000.
            Bitmap bitmap = BitmapUtils.decodeSampledFile(new File(fromPath), 1280, 720);
            Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, degree);
            // 旋转可能直接返回原图，此时原图不能回收
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            // The output is always a quality-80 JPEG, whatever the source format.
            rotated.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(toPath));
            DebugLog.logDebugSwitched("图片压缩后大小W: " + rotated.getWidth() + "; H: " + rotated.getHeight());
            rotated.recycle();
            // Any Throwable along the way, including an undecodable source, is logged and gives
            // false.
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 按指定的格式，质量，路径保存bitmap到文件
     *
     * @param bmp     需要保存的bitmap
     * @param path    保存地址
     * @param quality 0～100
     * @param format  保存的格式
     * @return true if保存到文件成功，否则false
     */
    public static boolean saveBitmap(Bitmap bmp, String path, int quality, CompressFormat format) {
        // A null bitmap returns false without touching the file system. A missing parent directory
        // makes the stream constructor throw, which also gives false.
        if (null != bmp) {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
                bmp.compress(format, quality, bos);
                bos.flush();
                bos.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * 保存图片的实际方式, 参数含义参见saveBitmap()
     */
    public static boolean saveBitmapSafely(Bitmap bmp, String path, int quality, CompressFormat format) {
        // Skips a null path and a null or recycled bitmap, and creates missing parent directories
        // before writing. try-with-resources closes the stream even when compress throws.
        if (path != null && bmp != null && !bmp.isRecycled()) {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bmp.compress(format, quality, fos);
                return true;
            } catch(Exception e) {
                e.printStackTrace();
            } 
        }
        return false;
    }

    /**
     * 使用最大质量保存图片到指定路径
     *
     * @param bmp    要保存的图片
     * @param path   保存的路径
     * @param format 储存的格式
     * @return true 保存成功，false保存失败
     */
    public static boolean saveBitmapAtMaxQuality(Bitmap bmp, String path, CompressFormat format) {
        // A quality of 100 matters only for lossy formats; PNG ignores the quality value.
        return saveBitmapSafely(bmp, path, 100, format);
    }
}
