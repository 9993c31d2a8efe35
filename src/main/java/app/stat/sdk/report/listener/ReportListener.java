package app.stat.sdk.report.listener;

/**
 * Listens to a module's reports; registered through ModuleConfig.addListener.
 */
public interface ReportListener {
}
