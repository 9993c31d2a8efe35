/*
 * Converts bitmaps to PNG bytes and decodes bitmaps from a URL, optionally downsampled.
 * decodeSampledBitmapFromUrl reads the image bounds first, computes a sample size with
 * calculateInSampleSize, then reopens the stream to decode.
 */
package h.h.wechat.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    private static final String TAG = "ImgUtils";

    /**
     * Recycles the input bitmap after compressing it, so the caller must not draw it afterwards. A
     * null bitmap gives null.
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        bmp.recycle();
        byte[] result = output.toByteArray();
        return result;
    }

    /**
     * Picks the smaller of the width and height ratios. For example, 1000×800 with target 200×400
     * gives 5 and 2, so 2. With imgHeight 0, only the width ratio counts: 1000/300 gives 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, float imgWidth, float imgHeight) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // Returns 1 when the source width is below the requested height.
        if (width < imgHeight) {
            return inSampleSize;
        }
        if (imgWidth == 0) {
            return inSampleSize;
        }
        if (imgHeight == 0) {
            inSampleSize = (int) (width / imgWidth);
        } else if (width > imgWidth || height > imgHeight) {
            int screenRa = (int) (width / imgWidth);
            int screenAlphaRa = (int) (height / imgHeight);
            inSampleSize = screenRa > screenAlphaRa ? screenAlphaRa : screenRa;
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromUrl(String url, float imgWidth, float imgHeight) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            URL msgUrl = new URL(url);
            in = msgUrl.openStream();
            // When imgWidth is 0, the image is decoded at full size with the default config.
            if (imgWidth != 0) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                // 先只读取尺寸，再重新打开流按采样率解码
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, options);
                // The bounds pass consumes the stream, so a second connection is opened for the
                // real decode.
                in.close();
                in = msgUrl.openStream();

                options.inSampleSize = calculateInSampleSize(options, imgWidth, imgHeight);
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
