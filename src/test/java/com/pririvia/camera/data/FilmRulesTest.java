/*
 * Tests DataService's rules without a server: how trial shots are counted per film against a
 * limit, and how the common films are ordered and the first put in use. DataService's suspend
 * methods are called from Java through the suspend helper, which blocks in runBlocking and hands
 * the method its continuation. The trial test changes preferences the app shares, so it puts them
 * back in a finally block.
 */
package com.pririvia.camera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import app.device.AppPreferences;
import app.file.PreferenceUtil;
import com.pririvia.camera.Await;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.data.db.dao.FilmDao;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/** The rules that choosing a film and shooting with it rest on: trial counts and film order. */
@RunWith(RobolectricTestRunner.class)
public class FilmRulesTest {

    @Test
    public void trialUsesAreCountedPerFilmUpToItsLimit() throws Exception {
        DataService data = Axis.Companion.getService(DataService.class);
        // An empty record starts every film's count at zero.
        AppPreferences.instance.setFilmTrialRecord("");
        try {
            // An ordinary film gets one trial shot unless the setting gives more.
            assertTrue(trialOpen(data, "fimoDE200"));
            // With the default limit of 1, one recorded shot is 1 of 1, so trialOpen turns false.
            suspend((scope, cont) -> data.recordFilmTrialEnds("fimoDE200", cont));
            assertFalse(trialOpen(data, "fimoDE200"));
            // Raising the limit to 2 makes the same 1 used shot 1 of 2, so trialOpen is true
            // again; a second record makes it 2 of 2.
            PreferenceUtil.putIntByKey("sp_key_trail_times", 2);
            assertTrue(trialOpen(data, "fimoDE200"));
            suspend((scope, cont) -> data.recordFilmTrialEnds("fimoDE200", cont));
            assertFalse(trialOpen(data, "fimoDE200"));
            // Counts are kept per film.
            assertTrue(trialOpen(data, "fimoTSE50"));

            // Polaroid and tear films get three, whatever the setting says.
            PreferenceUtil.putIntByKey("sp_key_trail_times", 1);
            // With the setting at 1, two records leave fimoPolaroid01 open, so its limit is above
            // 2; the third record closes it, so the limit is 3.
            for (int i = 0; i < 2; i++) {
                suspend((scope, cont) -> data.recordFilmTrialEnds("fimoPolaroid01", cont));
            }
            assertTrue(trialOpen(data, "fimoPolaroid01"));
            suspend((scope, cont) -> data.recordFilmTrialEnds("fimoPolaroid01", cont));
            assertFalse(trialOpen(data, "fimoPolaroid01"));
        } finally {
            // Restores the default limit and an empty record, even when an assertion fails, so
            // other tests start from the same state.
            PreferenceUtil.putIntByKey("sp_key_trail_times", 1);
            AppPreferences.instance.setFilmTrialRecord("");
        }
    }

    @Test
    public void commonFilmsAreOrderedAsGivenAndTheFirstBecomesCurrent() throws Exception {
        DataService data = Axis.Companion.getService(DataService.class);
        FilmDao dao = AppDataBase.getInstance().getFilmDao();
        // Ids and tips are chosen apart from the app's own films, so the common list holds only
        // these three.
        Film a = film(9001, "fimoTestA", true);
        Film b = film(9002, "fimoTestB", true);
        Film c = film(9003, "fimoTestC", false);
        Await.onWorker(() -> dao.insertOrReplace(Arrays.asList(a, b, c)));

        // The given order is B, A, C; the returned LiveData turns TRUE once the order is stored.
        LiveData<Boolean> done = data.commonViewModel(RuntimeEnvironment.getApplication())
                .setFilmCommon(new ArrayList<>(Arrays.asList("fimoTestB", "fimoTestA", "fimoTestC")), false);
        awaitTrue(done);

        // Bought films take the given order; a film not bought is left out.
        List<Film> common = Await.onWorker(dao::queryCommonFilms);
        List<String> tips = new ArrayList<>();
        for (Film f : common) {
            tips.add(f.getTip());
        }
        // C is not bought, so only B and A remain, in the given order and not in id order.
        assertEquals(Arrays.asList("fimoTestB", "fimoTestA"), tips);

        // With no film in use, the first common film is put in use.
        Film inUse = Await.onWorker(data::resetFilmInUse);
        assertNotNull(inUse);
        assertEquals("fimoTestB", inUse.getTip());
        // The DAO's in-use row is checked as well, so resetFilmInUse must store its choice, not
        // only return it.
        assertEquals("fimoTestB", Await.onWorker(dao::queryUseFilm).getTip());
    }

    /**
     * The name is set to the tip so each row has one; only the buy flag differs between the films.
     */
    private static Film film(int id, String tip, boolean bought) {
        Film film = new Film(id, tip, "");
        film.setName(tip);
        film.setBuy(bought);
        return film;
    }

    /**
     * Returns what isFilmTrialEnd gives; the assertions above read true as shots left.
     */
    private static boolean trialOpen(DataService data, String tip) throws InterruptedException {
        return (Boolean) suspend((scope, cont) -> data.isFilmTrialEnd(tip, cont));
    }

    /**
     * runBlocking gives the block a scope and a continuation, blocks the calling thread until the
     * suspend call ends and returns its result.
     */
    private static Object suspend(Function2<CoroutineScope, Continuation<Object>, Object> block)
            throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
    }


    /**
     * The result of the 30 s wait is ignored; the assertEquals after it fails the test if the
     * LiveData is still not TRUE.
     */
    private static void awaitTrue(LiveData<Boolean> live) throws InterruptedException {
        Await.until(() -> Boolean.TRUE.equals(live.getValue()), 30000);
        assertEquals(Boolean.TRUE, live.getValue());
    }
}
