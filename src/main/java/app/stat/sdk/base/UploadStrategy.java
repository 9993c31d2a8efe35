package app.stat.sdk.base;

/**
 * How a module's reports are uploaded (ModuleConfig.uploadStrategy); no caller reads it yet.
 */
public interface UploadStrategy {
}
