package imageloader;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * <p>
 * 加载图片库接口
 * </p>
 */

public interface ImageLoader2<T> {

    /**
     * 加载图片
     *
     * @param view 显示 imageview
     * @param url  图片地址
     */
    void load(T view, String url);

    /**
     * 加载图片
     *
     * @param view        显示 imageview
     * @param url         图片地址
     * @param placeholder placeholder
     */
    void loadWithPlaceholder(T view, String url, int placeholder);

    /**
     * 加载图片
     *
     * @param view           显示 imageview
     * @param url            图片地址
     * @param placeholder    placeholder
     * @param transformation transformation
     */
    void loadWithTransform(T view, String url, int placeholder, BitmapTransformation transformation);

    /**
     * 加载圆型图片
     *
     * @param view 显示 imageview
     * @param url  图片地址
     */
    void loadCircle(T view, String url);

    /**
     * 加载圆型图片, 指定占位图
     *
     * @param view 显示 imageview
     * @param url  图片地址
     */
    void loadCircleWithPlaceholder(T view, String url, int placeholder);

    /**
     * 加载圆角图片, 指定占位图
     *
     * @param view      显示 imageview
     * @param url       图片地址
     * @param radiusDip 圆角半径
     * @param placeholder 占位图
     */
    void loadRoundedWithPlaceholder(T view, String url, int placeholder, float radiusDip);

    /**
     * 加载圆角图片
     *
     * @param view      显示 imageview
     * @param url       图片地址
     * @param radiusDip 圆角半径
     */
    void loadRounded(T view, String url, float radiusDip);
}
