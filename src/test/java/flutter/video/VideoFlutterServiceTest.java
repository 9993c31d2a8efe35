/*
 * Tests the app's video service against a scripted Dart side on the cached Flutter engine.
 * startEngine lets initFlutter create the engine, then installs a handler on the channel. That
 * handler records every call the app sends and replies as Dart would: a one-task list for
 * getTaskList, an error for retry and true for anything else. Tests drive the app's API toward
 * Flutter and inject Flutter's own calls with handleMessageFromDart. They then check the recorded
 * calls, listener callbacks, dialog and notification that result.
 */
package flutter.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.common.R;
import com.pririvia.flutter.api.IAndCallFlutter;
import com.pririvia.flutter.api.IVideoFlutterService;
import com.pririvia.flutter.api.pojo.FlutterFilmEffect;
import com.pririvia.flutter.imp.VideoFilterData;
import com.pririvia.flutter.imp.ui.FlutterBizActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * Film-effect videos live on the Flutter side; the app asks for them and Flutter's requests
 * reach the app's handlers over the com.ai.fly/video channel. The test plays the Dart side on the
 * engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoFlutterServiceTest {

    private static final String CHANNEL = "com.ai.fly/video";

    /**
     * Every call the app sends toward Dart, in order. Tests read the last entry to see what was
     * sent most recently. A new list is made for each test instance.
     */
    private final List<MethodCall> dartCalls = new ArrayList<>();

    private DartExecutor startEngine(IVideoFlutterService service) {
        // initFlutter runs first, so the engine the service uses is already in the cache when its
        // DartExecutor is fetched and the handler is set on it.
        service.initFlutter();
        DartExecutor dart = FlutterEngineCache.getInstance().get(FlutterInitializer.INSTANCE.ensureEngine()).getDartExecutor();
        dart.setDartMessageHandler(CHANNEL, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            dartCalls.add(call);
            // replier wraps the raw reply, so success and error go back as method-channel answers
            // the app's side can decode.
            MethodChannel.Result result = MethodChannel.replier(reply);
            switch (call.method) {
                case "getTaskList":
                    // A single task, t1, with a source path. The first test reads its id back from
                    // the parsed result.
                    result.success("{\"data\":[{\"taskId\":\"t1\",\"videoSourcePath\":\"/v.mp4\"}]}");
                    break;
                case "retry":
                    // retry always fails here, so the error path is the only one the second test
                    // can reach.
                    result.error("E1", "failed", null);
                    break;
                default:
                    result.success(true);
            }
        });
        return dart;
    }

    @Test
    public void videosComeFromFlutterAndFlutterDeletesThroughTheApp() throws Exception {
        IVideoFlutterService service = Axis.Companion.getService(IVideoFlutterService.class);
        assertNotNull("no IVideoFlutterService", service);
        DartExecutor dart = startEngine(service);
        IAndCallFlutter api = service.andCallFlutterAPI();
        assertNotNull("no channel to Flutter after initFlutter", api);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlutterFilmEffect effect = new FlutterFilmEffect("fimoTest", "", "", 10);
        VideoFilterData[] got = new VideoFilterData[1];
        // got[0] is checked right after this call with no wait, so the callback must have run
        // before getTaskList returns.
        api.getTaskList(host, effect, data -> got[0] = data);
        assertNotNull("no task list", got[0]);
        assertEquals("t1", got[0].getData().get(0).getTaskId());
        // The first recorded call carries the effect as a string, and the effect's tip must appear
        // in it.
        assertTrue(((String) dartCalls.get(0).arguments).contains("fimoTest"));

        // Opening the preview asks Flutter for it and shows the Flutter screen on the cached engine.
        api.openVideoPreview(host, effect);
        assertEquals("openVideoPreview", dartCalls.get(dartCalls.size() - 1).method);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FlutterBizActivity.class.getName(), intent.getComponent().getClassName());
        // Building the screen from the started intent keeps a Flutter screen open while the delete
        // flow runs. It is finished at the end of the test.
        FlutterBizActivity screen = Robolectric.buildActivity(FlutterBizActivity.class, intent).setup().get();

        // Flutter asks to delete a video: the app confirms, then tells Flutter which task to delete.
        Object[] reply = new Object[1];
        // This plays Flutter calling the app. The reply callback is kept but not checked in this
        // test.
        dart.handleMessageFromDart(CHANNEL, new MethodCall("videoDelete", "{\"taskId\":\"t1\"}"), r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no delete confirmation", dialog);
        // Only after the positive button is clicked and the looper idles does the last recorded
        // call become deleteTask, with the task id as the first element of a list.
        dialog.findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MethodCall delete = dartCalls.get(dartCalls.size() - 1);
        assertEquals("deleteTask", delete.method);
        assertEquals("t1", ((List<?>) delete.arguments).get(0));
        screen.finish();
    }

    /** Progress from Flutter reaches the registered listeners and the notification; a retry reports Flutter's error as -101. */
    @Test
    public void taskUpdatesAndRetryErrors() throws Exception {
        IVideoFlutterService service = Axis.Companion.getService(IVideoFlutterService.class);
        DartExecutor dart = startEngine(service);
        // Arrays let the anonymous listener store values that the test reads after the update.
        int[] progress = new int[2];
        String[] taskId = new String[1];
        service.videoTaskListenerManager().registerListener(new com.pririvia.flutter.api.listener.IVideoTaskListener() {
            @Override public void onTaskSubmit() { }
            @Override public void onTaskUpdate(com.pririvia.flutter.imp.VideoFilterTask task, int index, int total) {
                taskId[0] = task.getTaskId();
                progress[0] = index;
                progress[1] = total;
            }
            @Override public void onTaskDownload(com.pririvia.flutter.imp.VideoFilterTask task) { }
            @Override public void onTaskDelete(List<String> ids) { }
            @Override public void onTaskDeleted() { }
        });
        Map<String, Object> task = new HashMap<>();
        task.put("taskId", "t2");
        task.put("taskState", Map.of("stateType", 1));
        Map<String, Object> args = new HashMap<>();
        // Index 1 of a total of 3 must reach the listener unchanged, while the notification shows
        // these same numbers in its own form.
        args.put("currIndex", 1);
        args.put("totalCount", 3);
        args.put("currTask", task);
        Object[] reply = new Object[1];
        dart.handleMessageFromDart(CHANNEL, new MethodCall("videoTaskUpdate", args), r -> reply[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t2", taskId[0]);
        assertEquals(1, progress[0]);
        assertEquals(3, progress[1]);
        // The app's answer to Flutter's update decodes as an array whose first element is TRUE.
        assertEquals(Boolean.TRUE, ((Object[]) reply[0])[0]);
        // The app's own listener shows which video of how many is processing.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        String title = shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE);
        // Notification 100 is read from the shadow manager. With index 1 of 3 its title ends in "
        // 2/3", so the shown position is the index plus one.
        assertTrue(title, title.endsWith(" 2/3"));

        IAndCallFlutter api = service.andCallFlutterAPI();
        FlutterFilmEffect effect = new FlutterFilmEffect("fimoTest", "", "", 10);
        // retry is a suspend function, so runBlocking runs it to completion on the test thread and
        // returns its result.
        Object code = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> api.retry(RuntimeEnvironment.getApplication(), effect, cont));
        // Dart answers retry with an error, and the app turns that error into the code -101 rather
        // than throwing.
        assertEquals(-101, code);
    }
}
