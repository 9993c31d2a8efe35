/*
 * Plain mutable fields holding release defaults; an instance reaches the service through
 * AppInfo.setOptConfig.
 */
package com.yy.pushsvc.core;

/** Switches the app hands to the push service; the defaults are those of a release build. */
public class OptionConfig {
    public boolean optTestModle = false;
    public boolean optEnableOutline = false;
    public boolean optInnerOnShow = true;
    public boolean optEnableTemplate = true;
    public boolean optEnableExtReport = false;
    /** 1 holds messages back until the device is on Wi-Fi. */
    public int optDelayPush = 0;
    /** Minutes a held-back message may wait before it is shown anyway. */
    public int optMaxDelayShowTime = 60;
    public ReportThirdTokenOption reportThirdTokenOption = new ReportThirdTokenOption();

    /**
     * Groups the settings for reporting third-party tokens; the getters return the fields as they
     * are.
     */
    public static class ReportThirdTokenOption {
        public boolean enableOptimize = false;
        /** Milliseconds before a reported third-party token is reported again. */
        public long reportInterval = 24 * 60 * 60 * 1000L;

        public boolean isEnableOptimize() {
            return enableOptimize;
        }

        public long getReportInterval() {
            return reportInterval;
        }
    }

    @Override
    public String toString() {
        // reportThirdTokenOption is left out of this text.
        return "OptionConfig{test=" + optTestModle + ", outline=" + optEnableOutline
                + ", innerOnShow=" + optInnerOnShow + ", template=" + optEnableTemplate
                + ", extReport=" + optEnableExtReport + ", delayPush=" + optDelayPush
                + ", maxDelayShowTime=" + optMaxDelayShowTime + "}";
    }
}
