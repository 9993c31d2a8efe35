/*
 * Each report comes back as an RxJava Single of the server's PushResponse. reportPushToken2
 * differs from reportPushToken only in taking pushType as a String rather than an int.
 */
package com.pririvia.push.api;

import com.pririvia.push.api.bean.PushResponse;

import io.reactivex.rxjava3.core.Single;

/**
 * Reports push tokens and push results to the push server.
 */
public interface ReportService {
    Single<PushResponse> reportPushResult(long msgId, int pushType, int resultCode);

    Single<PushResponse> reportPushToken(String customId, int pushType, String token);

    Single<PushResponse> reportPushToken2(String customId, String pushType, String token);
}
