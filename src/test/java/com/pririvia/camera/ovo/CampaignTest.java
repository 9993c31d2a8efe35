/*
 * Tests the update prompt, a running campaign's dialog and the start pop-up, each against its own
 * ApiServer started per test. Server data is set before the app asks for it. The update test
 * subscribes UpdateListener to Sly, runs InitService.initRemoteData and takes the UpdateVersion
 * from the event; the campaign test loads HolidayActivityController's status and shows its dialog;
 * the pop-up test starts CameraActivity and counts StartPopDialog instances among the dialogs
 * shown. UpdateListener$$SlyBinder ties the listener's handler to UpdateVersionEvent for Sly.
 */
package com.pririvia.camera.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import apiserver.ApiServer;
import app.device.AppPreferences;
import com.pririvia.camera.Await;
import com.pririvia.camera.camera.ui.CameraActivity;
import com.pririvia.camera.camera.ui.CameraDevice;
import com.pririvia.camera.common.widget.HolidayActivityDialog;
import com.pririvia.camera.common.widget.StartPopDialog;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.netcenter.api.bean.UpdateVersion;
import com.pririvia.camera.ovo.activity.HolidayActivityController;
import com.pririvia.camera.ovo.activity.HolidayActivityStatus;
import com.pririvia.camera.ovo.api.OvoService;
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent;
import com.pririvia.camera.store.ui.activity.StoreActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.core.sly.SlyBridge;

/**
 * A newer version on the server is prompted (as the camera screen does on the update
 * event) until the user puts it off; a running campaign's dialog opens its page and shows once;
 * the start pop-up shows on the camera screen and opens its link, and not again today once put off.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * A new server for each test, so data such as updates or holiday never leaks between tests.
     */
    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        // Port 0 lets the system pick a free port; the base URL is published in the system
        // property before any app code runs.
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        // The property is cleared first, so nothing new picks up the address of a server that is
        // stopping.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void newerVersionIsPromptedUntilPutOff() throws Exception {
        ApiData.Update update = new ApiData.Update();
        update.id = 2;
        update.version = "1.1.0";
        // The description holds two rows separated by #; the dialog shows them as the rows Faster
        // start and New films.
        update.desc = "Faster start#New films";
        server.data.updates.add(update);
        UpdateListener listener = new UpdateListener();
        // subscribe must return true, or the listener would never receive the event and the wait
        // below would time out.
        assertTrue(Sly.Companion.subscribe(listener));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        Await.call((scope, c) -> init.initRemoteData(activity, c));
        // The event is delivered asynchronously; the wait ends once at least one update has
        // arrived.
        assertTrue(Await.until(() -> !listener.updates.isEmpty(), 10000));

        Dialog dialog = Axis.Companion.getService(OvoService.class).getUpdateDialog(activity, listener.updates.get(0));
        assertTrue(dialog.isShowing());
        // The version is shown with a v in front: 1.1.0 becomes v1.1.0.
        assertEquals("v1.1.0", ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
        ViewGroup rows = dialog.findViewById(R.id.item_layout);
        List<String> texts = new ArrayList<>();
        // Each child of item_layout is one row of the description, read through its text view.
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        assertEquals(Arrays.asList("Faster start", "New films"), texts);

        // Put off: the version is remembered and the next config brings no prompt.
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // The cancel click stores the version as put off.
        assertEquals("1.1.0", AppPreferences.instance.getIgnoreVersionUpdate());
        // Cleared before the second config call, so any event seen afterwards can only come from
        // that call.
        listener.updates.clear();
        Await.call((scope, c) -> Axis.Companion.getService(OvoService.class).getConfigRspData(activity.getResources(), true, c));
        // A condition that is never true makes this a fixed 300 ms pause, giving a late event time
        // to arrive before the empty check.
        Await.until(() -> false, 300);
        assertEquals(Collections.emptyList(), listener.updates);
    }

    @Test
    public void runningCampaignOpensItsPageAndShowsOnce() throws Exception {
        long now = System.currentTimeMillis();
        ApiData.Holiday holiday = new ApiData.Holiday();
        holiday.promoteID = 3;
        holiday.url = server.baseUrl() + "holiday";
        holiday.showTimes = 1;
        holiday.promote = new String[] {"fimoBeauty400"};
        // Starts an hour ago and ends in an hour, so the campaign is running whatever the test's
        // exact time.
        holiday.startTime = now - 3600_000;
        holiday.endTime = now + 3600_000;
        server.data.holiday = holiday;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        HolidayActivityController campaign = HolidayActivityController.INSTANCE;
        campaign.loadStatus();
        // loadStatus works asynchronously; the status turns IN_PROCESS once the served holiday is
        // read as running.
        assertTrue(Await.until(() -> campaign.getStatusLiveData().getValue() == HolidayActivityStatus.IN_PROCESS, 10000));
        assertEquals(Arrays.asList("fimoBeauty400"), Arrays.asList(campaign.getPromoteTips()));

        List<String> opened = new ArrayList<>();
        // The callback receives the link the dialog opens; the list collects it for the check
        // below.
        campaign.showDialog(activity, opened::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HolidayActivityDialog);
        assertTrue(dialog.isShowing());
        // A click on the picture passes the campaign's url to the callback and closes the dialog.
        dialog.findViewById(R.id.iv_ads).performClick();
        assertEquals(Arrays.asList(holiday.url), opened);
        assertFalse(dialog.isShowing());

        // Shown once: the next screen asking gets no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the controller's dialog before asking again, so any refusal is down to showTimes
        // of 1 and not to a dialog still open.
        campaign.dismissDialog();
        campaign.showDialog(activity, opened::add);
        // The latest shown dialog is still the first one, so the second request showed nothing.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    @Config(shadows = CameraDevice.class)
    public void startPopUpShowsOnTheCameraScreenUntilPutOffForToday() throws Exception {
        ApiData.StartPop pop = new ApiData.StartPop();
        pop.id = 5;
        pop.type = "4";
        pop.content = "1";
        pop.pop = server.baseUrl() + "pop.png";
        server.data.startPop = pop;
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

        // Starting the camera screen is what brings up the pop-up, served from startPop.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Exactly one pop-up must show, not one per config response.
        assertTrue(Await.until(() -> startPops().size() == 1, 20000));
        Dialog dialog = startPops().get(0);
        assertTrue(dialog.isShowing());
        // "Not today", then the picture: its link opens the store's tab, and the pop-up closes.
        dialog.findViewById(R.id.noMoreTipsTv).performClick();
        dialog.findViewById(R.id.iv_pop).performClick();
        assertFalse(dialog.isShowing());
        // The lambda can't assign a local, so the found intent goes in a one-element array.
        Intent[] store = new Intent[1];
        Await.until(() -> {
            // Drains recorded starts until one for StoreActivity appears; other started activities
            // are read and skipped.
            for (Intent next; store[0] == null && (next = shadowOf(camera).getNextStartedActivity()) != null; ) {
                if (StoreActivity.class.getName().equals(next.getComponent().getClassName())) store[0] = next;
            }
            return store[0] != null;
        }, 5000);
        assertTrue("no store", store[0] != null);
        // The default of -1 makes a missing tabIndex extra fail as well.
        assertEquals(1, store[0].getIntExtra("tabIndex", -1));

        // Put off for today: the next camera screen shows none.
        Robolectric.buildActivity(CameraActivity.class).setup();
        // A fixed 2 s pause, since the condition is never true, giving a second pop-up time to
        // show.
        Await.until(() -> false, 2000);
        // ShadowDialog keeps every dialog shown in the test, so a pop-up on the new camera screen
        // would make the count 2.
        assertEquals(1, startPops().size());
    }

    /**
     * Keeps only StartPopDialog instances, so other dialogs the camera screen shows don't change
     * the count.
     */
    private static List<Dialog> startPops() {
        List<Dialog> pops = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof StartPopDialog) pops.add(d);
        }
        return pops;
    }
}

/** Receives the update event as the camera screens do. */
class UpdateListener {
    /**
     * A list safe for concurrent use: the event may be added from another thread while the test
     * reads or clears it.
     */
    final List<UpdateVersion> updates = new CopyOnWriteArrayList<>();

    @MessageBinding
    public void onUpdateReceive(UpdateVersionEvent event) {
        // Keeps the update carried by each event in arrival order; the test reads the first.
        updates.add(event.getUpdate());
    }
}

/** The Sly binder of UpdateListener, as the app writes them for its screens. */
class UpdateListener$$SlyBinder implements SlyBridge.IMessageHandler {
    private final UpdateListener listener;

    UpdateListener$$SlyBinder(UpdateListener listener, SlyBridge bridge) {
        this.listener = listener;
    }

    @Override
    public void handlerMessage(Message message) {
        // The cast holds because messages() lists UpdateVersionEvent as the only type this handler
        // gets.
        listener.onUpdateReceive((UpdateVersionEvent) message.obj);
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        // One entry ties this binder to UpdateVersionEvent; a new mutable list is returned on each
        // call.
        return new ArrayList<>(Collections.singletonList(new SlyBridge.IMessage(UpdateVersionEvent.class, true, false, 0L)));
    }
}
