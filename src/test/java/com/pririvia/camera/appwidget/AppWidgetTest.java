/*
 * Checks the home-screen widget end to end, with its own ApiServer per test instead of the shared
 * stub-server base. The AppWidgetManager's service is swapped for a proxy, so provider-wide
 * updates reach the Robolectric shadow's widgets. The test then loads local and remote data,
 * starts the widget service, puts a film on trial, and checks the widget's label and the VIEW
 * intent its tap fires. homeScreenDraws must run before the widget is created and before any
 * update is sent. The server URL property is set in @Before, so it is in place before the test's
 * first init call.
 */
package com.pririvia.camera.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.R;
import com.pririvia.camera.appwidget.api.AppWidgetService;
import com.pririvia.camera.camera.ui.CameraActivity;
import com.pririvia.camera.data.api.DataService;
import androidx.lifecycle.LiveData;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.api.bean.ICommonViewModel;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.init.api.InitService;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import tv.athena.core.axis.Axis;

/**
 * Once the camera screen starts the widget service and the film list is queried, the
 * home-screen widget shows the film in use, and tapping it opens the camera with that film.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {

    /**
     * The home screen: Robolectric's AppWidgetManager drops updates sent for a provider (it has no
     * widget service), so this plays the host and draws them, on its main thread, on each of that
     * provider's widgets.
     */
    private static void homeScreenDraws(AppWidgetManager manager) throws Exception {
        // The proxy may be called off the main thread, so drawing is posted to the main looper,
        // which the test's waits run.
        Handler main = new Handler(Looper.getMainLooper());
        // The hidden service interface is loaded by name because it is not in the public SDK.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Only updateAppWidgetProvider is acted on. args[0] is the provider's ComponentName and
        // args[1] the views, which are applied to every widget id that provider has.
        Object host = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (p, m, args) -> {
            if (m.getName().equals("updateAppWidgetProvider")) {
                main.post(() -> manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]));
            }
            // Every other call gets a default answer: false for boolean, zero for other primitives
            // and null for objects, so the manager's other calls don't fail on a null primitive
            // return.
            return m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() ? 0 : null;
        });
        // From here on, every AppWidgetManager call on this instance goes through the proxy.
        ReflectionHelpers.setField(manager, "mService", host);
    }

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl reports the one chosen.
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        // The property is cleared before the server stops, so a later test never sees this
        // server's address.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    /**
     * getViewFor returns the view the shadow inflated for the id, with the latest update applied.
     */
    private static TextView filmName(ShadowAppWidgetManager widgets, int id) {
        return widgets.getViewFor(id).findViewById(R.id.film_name);
    }

    @Test
    public void widgetShowsTheCurrentFilmAndOpensTheCameraWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        homeScreenDraws(manager);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // Registers a widget of the 2x2 provider with its layout, and returns the id used for
        // every later lookup.
        int id = widgets.createWidget(AppWidget2x2.class, R.layout.appwidget_widget_2x2);

        // The server's film list gives each film its 2D cover, kept in its object storage; the
        // widget draws it on each film sync.
        InitService init = Axis.Companion.getService(InitService.class);
        // The local data step is awaited before the remote one starts.
        Await.call((scope, c) -> init.initLocalData(app, c));
        // The camera screen's remote data puts the server's films in the database.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // initRemoteData takes an activity, hence the bare FragmentActivity host.
        Await.call((scope, c) -> init.initRemoteData(activity, c));

        // As CameraActivity does on start: the widget service, then the film in use.
        Axis.Companion.getService(AppWidgetService.class).init(app);
        ICommonViewModel model = Axis.Companion.getService(DataService.class).commonViewModel(app);
        LiveData<FilmPhotoBean> inUse = model.queryCurrentFilmPhoto();
        // The LiveData is polled until the view model has loaded a film.
        assertTrue("no film in use", Await.until(() -> inUse.getValue() != null, 30000));

        // The user picks a film not bought in the film box: the camera uses it as a trial (as
        // CameraViewModel.useFilm does), and the camera's film list is queried again.
        model.tryFilm("fimoDE200");
        IFilmPhotoRepository films = Axis.Companion.getService(IFilmPhotoRepository.class);
        // The wait's result is ignored; the assertions on queryCurrentFilm below decide.
        Await.until(() -> inUse.getValue() != null && "fimoDE200".equals(inUse.getValue().getFilm().getTip()), 10000);
        Film current = Await.call((scope, c) -> films.queryCurrentFilm());
        assertEquals("fimoDE200", current.getTip());
        // The expected label comes from AppWidgetController.getDisplayName; the non-empty check
        // keeps the label comparison from passing on an empty label.
        String name = AppWidgetController.INSTANCE.getDisplayName(current);
        assertFalse(name.isEmpty());

        // Waits for the drawn label to catch up, then asserts it, since the wait alone reports
        // nothing.
        Await.until(() -> name.equals(filmName(widgets, id).getText().toString()), 10000);
        assertEquals(name, filmName(widgets, id).getText().toString());
        assertEquals(View.VISIBLE, filmName(widgets, id).getVisibility());

        // Clicking the widget's root fires its intent, and Robolectric records the start on the
        // application's shadow.
        widgets.getViewFor(id).findViewById(R.id.widget_2x2).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap started nothing", tap);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        Uri data = tap.getData();
        // The link's data carries type=useFilm and the film's tip as query parameters.
        assertEquals("useFilm", data.getQueryParameter("type"));
        assertEquals(current.getTip(), data.getQueryParameter("tip"));
        // Resolution uses the manifest's intent filters, so this proves that CameraActivity
        // declares the widget's link.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertNotNull("no screen takes the widget's link", target);
        assertEquals(CameraActivity.class.getName(), target.activityInfo.name);
    }
}
