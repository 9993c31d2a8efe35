package app.log.facade;

import org.junit.Test;

/** A log line is formatted once: a message that holds a percent sign is logged, not read as a pattern again. */
public class PerfLogTest {

    @Test
    public void aMessageWithAPercentSignIsLogged() {
        PerfLog.info("ReportManager", "Log post result:%s", "upload 100% done");
    }
}
