package com.pririvia.camera.store.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.common.R;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.store.viewmodel.SearchViewModel;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the store shows the server's film tabs, and its search finds a film by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void storeShowsServerTabsAndSearchFindsAFilm() throws Exception {
        // Two tabs, so the bundled fallback tabs would not pass.
        server.data.tabs.remove(2);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        ViewPager pager = store.findViewById(R.id.view_pager);
        // The store has no goods yet, so it loads the remote data itself.
        assertTrue("tabs not shown", Await.until(() -> pager.getAdapter() != null
                && pager.getAdapter().getCount() == server.data.tabs.size(), 20000));

        store.findViewById(R.id.search).performClick();
        Intent next = shadowOf(store).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.edit)).setText("Beauty");
        search.findViewById(R.id.tvSearch).performClick();
        assertTrue("no search result", Await.until(() -> SearchViewModel.filmsLiveData.getValue() != null
                && !SearchViewModel.filmsLiveData.getValue().isEmpty(), 10000));
        List<Film> found = SearchViewModel.filmsLiveData.getValue();
        for (Film film : found) {
            assertTrue(film.getName(), film.getName().contains("Beauty") || film.getTip().contains("Beauty"));
        }
    }
}
