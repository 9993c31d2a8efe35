/*
 * Sends push-token and push-result reports to the push server as Retrofit POST requests that
 * return RxJava Singles. The class registers itself as the ReportService implementation. Its
 * constructor builds one Retrofit client from the PushHosts server URL, with Gson request bodies
 * and RxJava3 call adaptation, and creates the PushReportApi proxy from it. Each report method
 * wraps its arguments and a freshly built UserId into a request bean and passes it to the matching
 * endpoint.
 */
package app.push.report;

import com.pririvia.push.api.ReportService;
import com.pririvia.push.api.bean.PushResponse;
import com.pririvia.push.bean.PushResultData;
import com.pririvia.push.bean.PushTokenData;
import com.pririvia.push.bean.UserId;

import app.camera.util.CommonUtils;
import app.push2.PushHosts;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = ReportService.class)
public class PushReportService implements ReportService {

    /**
     * Created once in the constructor; every report call goes through it.
     */
    public PushReportApi reportApi;

    /**
     * Cached client, null until createRetrofit first runs.
     */
    public Retrofit retrofit;

    public PushReportService() {
        reportApi = createRetrofit().create(PushReportApi.class);
    }

    /**
     * Built anew for every report from CommonUtils values, so user agent and extra info reflect
     * the moment of the call; the country string fills the last constructor argument.
     */
    private UserId buildUserId() {
        String useragent = CommonUtils.getUserAgent();
        String extra = CommonUtils.getExtraInfo();
        String deviceId = CommonUtils.getCountry();
        return new UserId("fimo", 0, useragent, extra, deviceId);
    }

    /**
     * Paths are resolved against the base URL, and each call returns a Single whose request is
     * sent only when it is subscribed to.
     */
    public interface PushReportApi {
        @POST("v1/reportToken")
        Single<PushResponse> reportToken(@Body PushTokenData pushTokenData);
        @POST("v1/reportToken2")
        Single<PushResponse> reportToken2(@Body PushTokenData pushTokenData);
        @POST("v1/reportPushStatus")
        Single<PushResponse> reportPushStatus(@Body PushResultData pushResultData);
    }


    /**
     * Reuses the cached client, so the base URL is read from PushHosts only on the first call and
     * later changes there do not reach this instance.
     */
    public Retrofit createRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(PushHosts.getServerUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    @Override
    public Single<PushResponse> reportPushResult(long msgId, int pushType, int resultCode) {
        // Nothing is sent until the caller subscribes to the returned Single.
        PushResultData pushResultData = new PushResultData(buildUserId(), pushType, msgId, resultCode);
        return reportApi.reportPushStatus(pushResultData);
    }

    @Override
    public Single<PushResponse> reportPushToken(String customId, int pushType, String token) {
        PushTokenData pushTokenData = new PushTokenData(buildUserId(), pushType, customId, token);
        return reportApi.reportToken(pushTokenData);
    }

    @Override
    public Single<PushResponse> reportPushToken2(String customId, String pushType, String token) {
        // Differs from reportPushToken only in taking pushType as a string and posting to the
        // reportToken2 endpoint.
        PushTokenData pushTokenData = new PushTokenData(buildUserId(), pushType, customId, token);
        return reportApi.reportToken2(pushTokenData);
    }
}
