package com.pririvia.camera.ovo.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Message;
import android.widget.TextView;
import apiserver.ApiData;
import apiserver.ApiServer;
import app.device.AppPreferences;
import com.pririvia.camera.Await;
import com.pririvia.camera.netcenter.api.bean.UpdateVersion;
import com.pririvia.camera.ovo.R;
import com.pririvia.camera.ovo.api.OvoService;
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.annotation.MessageBinding;
import tv.athena.core.axis.Axis;
import tv.athena.core.sly.Sly;
import tv.athena.core.sly.SlyBridge;

/**
 * Job 23: a newer version on the server brings the update prompt; an optional update that the
 * user dismisses is not offered again, a forced one is, and dismissing it closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private ApiServer server;
    private final UpdateCatcher catcher = new UpdateCatcher();

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        assertTrue(Sly.Companion.subscribe(catcher));
    }

    @After
    public void stop() {
        Sly.Companion.unSubscribe(catcher);
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    private UpdateVersion fetchPrompt(OvoService ovo) throws Exception {
        catcher.updates.clear();
        Await.call((scope, c) -> ovo.getConfigRspData(RuntimeEnvironment.getApplication().getResources(), true, c));
        Await.until(() -> !catcher.updates.isEmpty(), 2000);
        return catcher.updates.isEmpty() ? null : catcher.updates.get(0);
    }

    @Test
    public void updatePromptFollowsServerAndUserChoice() throws Exception {
        ApiData.Update update = new ApiData.Update();
        update.id = 1;
        update.version = "2.0.0";
        update.desc = "Faster#New films";
        server.data.updates.add(update);
        OvoService ovo = Axis.Companion.getService(OvoService.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateVersion offered = fetchPrompt(ovo);
        assertNotNull("no update prompt", offered);
        assertEquals("2.0.0", offered.getVersion());
        Dialog dialog = ovo.getUpdateDialog(activity, offered);
        assertTrue(dialog.isShowing());
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.sub_title)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("2.0.0", AppPreferences.instance.getIgnoreVersionUpdate());
        assertFalse(activity.isFinishing());

        // Dismissed once: not offered again, unless the server makes it forced.
        assertEquals(null, fetchPrompt(ovo));
        update.forceUpdate = 1;
        UpdateVersion forced = fetchPrompt(ovo);
        assertNotNull("forced update not offered", forced);
        Dialog forcedDialog = ovo.getUpdateDialog(activity, forced);
        forcedDialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Receives the app's UpdateVersionEvent as a screen does. */
    public static class UpdateCatcher {
        final List<UpdateVersion> updates = new CopyOnWriteArrayList<>();

        @MessageBinding(scheduler = 0)
        public void onUpdate(UpdateVersionEvent event) {
            updates.add(event.getUpdate());
        }
    }
}

/** The Sly binder of UpdateCatcher, written as the app's own binders are. */
class UpdateDialogTest$UpdateCatcher$$SlyBinder implements SlyBridge.IMessageHandler {
    private final UpdateDialogTest.UpdateCatcher target;

    UpdateDialogTest$UpdateCatcher$$SlyBinder(UpdateDialogTest.UpdateCatcher target, SlyBridge bridge) {
        this.target = target;
    }

    @Override
    public ArrayList<SlyBridge.IMessage> messages() {
        ArrayList<SlyBridge.IMessage> list = new ArrayList<>();
        list.add(new SlyBridge.IMessage(UpdateVersionEvent.class, true, false, 0L));
        return list;
    }

    @Override
    public void handlerMessage(Message message) {
        target.onUpdate((UpdateVersionEvent) message.obj);
    }
}
