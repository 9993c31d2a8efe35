package com.pririvia.camera.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;
import app.camera.util.RxBus;
import com.google.gson.Gson;
import com.pririvia.camera.R;
import com.pririvia.camera.appwidget.api.AppWidgetService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.netcenter.api.FilmUtilsKt;
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import tv.athena.core.axis.Axis;

/**
 * Job 22: the home-screen widget shows the film in use, from the film updates the app posts, and
 * a widget added later shows the saved list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetControllerTest {

    private static FilmPhotoBean bean(String tip, String name, String picture, boolean inUse) {
        Gson gson = new Gson();
        FilmInfoRspItem item = gson.fromJson(
                "{tip:'" + tip + "',name:'" + name + "',picture:'" + picture + "',cover2d:['/no/cover.png']}",
                FilmInfoRspItem.class);
        Film film = FilmUtilsKt.createFilmFromRspDto(item, null);
        film.setUse(inUse);
        return new FilmPhotoBean(film, Collections.emptyList());
    }

    private static String filmName(ShadowAppWidgetManager widgets, int id) {
        View view = widgets.getViewFor(id);
        assertNotNull(view);
        TextView name = view.findViewById(R.id.film_name);
        assertEquals(View.VISIBLE, name.getVisibility());
        return name.getText().toString();
    }

    @Test
    public void widgetShowsTheFilmInUse() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int first = widgets.createWidget(AppWidget2x2.class, R.layout.appwidget_widget_2x2);

        AppWidgetService service = Axis.Companion.getService(AppWidgetService.class);
        assertNotNull(service);
        service.init(app);
        ArrayList<FilmPhotoBean> films = new ArrayList<>();
        films.add(bean("fimoCenturia100", "Centuria 100", "135", false));
        films.add(bean("fimoEK80", "EK 80", "120", true));
        films.add(bean("fimoDE200", "DE 200", "135", false));
        RxBus.getInstance().post("K_APP_WIDGET_FILM_UPDATE", films);

        assertEquals("EK 80", filmName(widgets, first));
        View shown = widgets.getViewFor(first);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.film_image_120).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.film_image_135).getVisibility());

        // A widget placed later is drawn from the saved list.
        service.release();
        int second = widgets.createWidget(AppWidget2x2.class, R.layout.appwidget_widget_2x2);
        assertEquals("EK 80", filmName(widgets, second));
    }
}
