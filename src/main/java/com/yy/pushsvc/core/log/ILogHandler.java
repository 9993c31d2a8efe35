/*
 * A one-method callback interface; its implementors take a single String argument named log.
 */
package com.yy.pushsvc.core.log;

public interface ILogHandler {
    void i(String log);
}
