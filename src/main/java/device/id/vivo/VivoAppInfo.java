package device.id.vivo;

/**
 * Holds the application id.
 */
public class VivoAppInfo {
    /**
     * This field is null until a caller assigns it.
     */
    public String appId;
}
