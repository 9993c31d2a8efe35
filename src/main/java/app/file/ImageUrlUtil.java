/*
 * Static helpers rewrite image URLs into sized variants and sort URLs by file extension or host. A
 * size variant inserts a prefix before the last path segment. Extension checks use the text after
 * the final dot. Host checks parse the URL with Uri and accept the listed domains, their
 * subdomains, or dotted IPv4 hosts.
 */
package app.file;

import android.net.Uri;
import android.text.TextUtils;

/**
 * <p> 图片url工具类 </p>
 *
 */
public class ImageUrlUtil {
    /**
     * The instance holds no fields, and every method can be called statically.
     */
    public static ImageUrlUtil INSTANCE = new ImageUrlUtil();

    public static ImageUrlUtil getInstance() {
        return INSTANCE;
    }

    public static String get120Url(String url) {
        return insertSizePrefix(url, "120_120_");
    }

    public static String get300Url(String url) {
        return insertSizePrefix(url, "300_300_");
    }

    public static String get64Url(String url) {
        return insertSizePrefix(url, "64_64_");
    }

    public static String insertSizePrefix(String url, String prefix) {
        if (!TextUtils.isEmpty(url)) {
            try {
                int idx = url.lastIndexOf("/");
                if (idx < 0)
                    return url;
                idx += 1;
                String name = url.substring(idx, url.length());
                return url.substring(0, idx) + prefix + name;
            } catch (Throwable e) {
                e.printStackTrace();
                return url;
            }
        } else
            return null;
    }

    /**
     * 判断是否是gif或webp文件
     *
     * @param url 地址
     * @return 是否匹配
     */
    public static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        boolean result = false;

        // Returns false when there is no dot or the only dot is at index 0. The last split piece
        // is treated as the extension, so "a.gif?x=1" yields "gif?x=1" and does not match.
        if (url.lastIndexOf(".") > 0) {
            String[] imageTypes = url.split("\\.");
            if ("gif".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) || "webp".equalsIgnoreCase(imageTypes[imageTypes.length - 1])) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 判断是否以数字开头（可带负号）
     *
     * @param str 字符串
     * @return 是否匹配
     */
    public static boolean isNumeric(String str) {
        // matches() needs the whole string to fit, but the unescaped dot and .* accept anything
        // after the first digits. So "12abc" and "-3" match while "abc" does not, and a null str
        // throws.
        final String numberPattern = "-?[0-9]+.*[0-9]*";

        return str.matches(numberPattern);
    }

    /**
     * 判断是否是主站域名或IP地址
     *
     * @param url 地址
     * @return 是否匹配
     */
    public static boolean isPortalUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        boolean result = false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // getHost returns null for URLs without an authority, such as relative paths, so those
        // return false.
        if (host != null && !TextUtils.isEmpty(host)) {
            if (isHostOfDomain(host, "portal.example") || isIpAddress(host))
                result = true;
        }
        return result;
    }

    /**
     * Because of the leading dot in the suffix, "a.portal.example" matches but "xportal.example"
     * does not.
     */
    private static boolean isHostOfDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static boolean isIpAddress(String value) {
        // 定义正则表达式
        String regex = "^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$";
        // 判断ip地址是否与正则表达式匹配

        boolean result = false;

        if (value.matches(regex)) {
            result = true;
        }

        return result;
    }

    /**
     * 判断是否是常见的图片
     *
     * @param url 地址
     * @return 是否匹配
     */
    public static boolean isImageUrl(String url) {

        if (TextUtils.isEmpty(url))
            return false;

        boolean result = false;

        // The test ignores case, so "photo.PNG" matches. The list includes gif and webp, so any
        // isGifUrl match is also a match here.
        if (url.lastIndexOf(".") > 0) {
            String[] imageTypes = url.split("\\.");
            if ("jpeg".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "png".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "jpg".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "gif".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "webp".equalsIgnoreCase(imageTypes[imageTypes.length - 1])) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 是否是可信域名或IP地址
     *
     * @param url 地址
     * @return 是否匹配
     */
    public static boolean isTrustedHostUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        boolean result = false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            // Accepts three domains with their subdomains plus IPv4 hosts, which is a wider set
            // than isPortalUrl.
            if (isHostOfDomain(host, "portal.example") || isHostOfDomain(host, "media.example") ||
                    isHostOfDomain(host, "static.example") || isIpAddress(host)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * 判断是否是常见的视频文件
     *
     * @param url 地址
     * @return 是否匹配
     */
    public static boolean isVideoUrl(String url) {

        if (TextUtils.isEmpty(url))
            return false;

        boolean result = false;

        // Uses the same final-piece, case-insensitive test as isImageUrl, but against video
        // extensions.
        if (url.lastIndexOf(".") > 0) {
            String[] imageTypes = url.split("\\.");
            if ("mp4".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "3gp".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "rmvb".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "mpeg".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "mov".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "wmv".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "rm".equalsIgnoreCase(imageTypes[imageTypes.length - 1]) ||
                    "avi".equalsIgnoreCase(imageTypes[imageTypes.length - 1])) {
                result = true;
            }
        }

        return result;
    }
}
