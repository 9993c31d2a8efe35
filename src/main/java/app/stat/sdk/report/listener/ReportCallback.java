package app.stat.sdk.report.listener;

/**
 * Called back on a module's reports; removed through ModuleConfig.removeCallback.
 */
public interface ReportCallback {
}
