/*
 * Subclasses the social-sharing library's PlatformConfig without adding any members.
 */
package app.lib.share;

import com.umeng.socialize.PlatformConfig;

public class UmengPlatformConfig extends PlatformConfig {
}
