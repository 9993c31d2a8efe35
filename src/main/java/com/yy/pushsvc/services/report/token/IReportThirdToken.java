/*
 * An interface to start up, add a token under a channel name and retry uploading.
 */
package com.yy.pushsvc.services.report.token;

public interface IReportThirdToken {
    void init();

    void addToken(String channel, String token);

    void retryUpload();
}
