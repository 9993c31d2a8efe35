/*
 * Stand-in for the feedback upload server (app/device/LogReportUtils feedbackUploadUrl, posted to by
 * tv/athena/feedback/hide/logupload/LogUploadTask), which can't be had: takes the multipart form
 * (feedback text, app and user fields, the zipped log file and any images) and keeps it in
 * ApiData.feedbacks; a form without feedback text or without the log file is refused.
 */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class FeedbackApi {

    static final String PATH = "/userFeedbackSec";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    private FeedbackApi() {
    }

    static void register(ApiServer server) {
        server.route(PATH, req -> {
            String type = req.header("Content-Type");
            Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
            if (!"POST".equals(req.method) || !boundary.find()) {
                return new ApiServer.Reply(400, "not a multipart form");
            }
            ApiData.Feedback feedback = parse(req.bytes, boundary.group(1));
            if (feedback.fields.getOrDefault("feedbackMsg", "").isEmpty() || !feedback.files.containsKey("file")) {
                return new ApiServer.Reply(400, "no feedback text or log file");
            }
            server.data.feedbacks.add(feedback);
            return new ApiServer.Reply(200, "ok");
        });
    }

    /** Splits a multipart/form-data body into text fields and file parts. */
    private static ApiData.Feedback parse(byte[] body, String boundary) {
        ApiData.Feedback feedback = new ApiData.Feedback();
        // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headersStart = start + delimiter.length() + 2;
            int next = text.indexOf("\r\n" + delimiter, headersStart);
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = text.substring(headersStart, headersEnd);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            Matcher name = NAME.matcher(headers);
            Matcher fileName = FILE_NAME.matcher(headers);
            if (name.find()) {
                if (fileName.find()) {
                    feedback.fileNames.put(name.group(1), fileName.group(1));
                    feedback.files.put(name.group(1), content);
                } else {
                    feedback.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return feedback;
    }
}
