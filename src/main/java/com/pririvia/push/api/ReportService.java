package com.pririvia.push.api;

import com.pririvia.push.api.bean.PushResponse;

import j.c.b1.b.g0;

/**
 * Reports push tokens and push results to the push server.
 */
public interface ReportService {
    g0<PushResponse> reportPushResult(long msgId, int pushType, int resultCode);

    g0<PushResponse> reportPushToken(String customId, int pushType, String token);

    g0<PushResponse> reportPushToken2(String customId, String pushType, String token);
}
