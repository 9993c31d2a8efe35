/*
 * Stand-in for the campaign endpoints of the app's API server (see ApiServer): the start pop-up
 * config and the holiday campaign's info (the fixed path HolidayActivityController asks for),
 * answered from ApiData's campaign part, the caller's platform header and the time of the request.
 */
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

final class CampaignApi {

    private CampaignApi() {
    }

    static void register(ApiServer server) {
        ApiData data = server.data;

        // StartPopConfigResp: the pop-up for the caller's platform, else one without a pop
        server.route("/fimo-common/startPopConfig", req -> {
            ApiData.StartPop pop = data.startPop;
            return pop != null && CommonApi.forPlatform(pop.platform, req.header("platform")) ? pop : new ApiData.StartPop();
        });

        // HolidayActivityResp: status 0 before the start, 1 until the end, 9 after it
        server.route("/activity-20210501/info", req -> {
            ApiData.Holiday holiday = data.holiday;
            if (holiday == null) {
                return new ApiServer.Reply(404, "no campaign");
            }
            long now = System.currentTimeMillis();
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("promoteID", holiday.promoteID);
            rsp.put("status", now < holiday.startTime ? 0 : now < holiday.endTime ? 1 : 9);
            rsp.put("url", holiday.url);
            rsp.put("showTimes", holiday.showTimes);
            rsp.put("promote", holiday.promote);
            return rsp;
        });
    }
}
