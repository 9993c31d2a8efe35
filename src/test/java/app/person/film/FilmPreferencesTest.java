/*
 * Stores a show type through FilmPreferences and reads it back, then writes an unknown raw value
 * under the key PersonFileShowType directly through AppPreferences and expects the read to fall
 * back to ALL.
 */
package app.person.film;

import static org.junit.Assert.assertEquals;

import app.device.AppPreferences;
import app.prefs.SharedPrefsStore;
import com.pririvia.camera.person.constants.FilmShowType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilmPreferencesTest {

    @Test
    public void showTypeIsStoredAndAnUnknownValueReadsAsAll() {
        // The store is initialised with the application before any read or write below.
        SharedPrefsStore.INSTANCE.init(RuntimeEnvironment.getApplication());
        FilmPreferences.INSTANCE.setFilmShowType(FilmShowType.MYSELF);
        assertEquals(FilmShowType.MYSELF, FilmPreferences.INSTANCE.getFilmShowType());

        // Bypasses FilmPreferences to put a value no show type matches under the same key.
        AppPreferences.instance.putString("PersonFileShowType", "someone");
        assertEquals(FilmShowType.ALL, FilmPreferences.INSTANCE.getFilmShowType());
    }
}
