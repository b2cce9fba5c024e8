/*
 * Checks that the About screen picks its text from the default locale, that the Recommend screen
 * shows its text, and that AESUtils round-trips text through uppercase hex. Each test starts the
 * main screen and opens the other screens through its menu.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

/** Job 12: the About and Recommend screens from the main screen's menu; job 13: AESUtils. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Kept so close() can restore the default locale that the About tests change.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = Screens.startListening();
    }

    @After
    public void close() {
        Locale.setDefault(locale);
        main.pause().stop().destroy();
    }

    private String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    @Test
    public void aboutIsChineseInChina() {
        // In China the Chinese text view is filled, and the English one is absent from the layout.
        Locale.setDefault(Locale.CHINA);
        ActivityController<AboutActivity> about = Screens.open(main.get(), R.id.menu_about, AboutActivity.class);
        assertEquals(main.get().getString(R.string.about_text_cn), text(about, R.id.about_advText));
        assertNull(about.get().findViewById(R.id.about_adv_enText));
    }

    @Test
    public void aboutIsEnglishElsewhere() {
        Locale.setDefault(Locale.UK);
        ActivityController<AboutActivity> about = Screens.open(main.get(), R.id.menu_about, AboutActivity.class);
        assertEquals(main.get().getString(R.string.about_text), text(about, R.id.about_adv_enText));
    }

    @Test
    public void recommendShowsItsText() {
        ActivityController<RecommendActivity> recommend = Screens.open(main.get(), R.id.menu_recommend, RecommendActivity.class);
        assertEquals(main.get().getString(R.string.recommend_text), text(recommend, R.id.recommendText));
    }

    @Test
    public void aesRoundTripsTextThroughHex() {
        String key = "0123456789abcdef";
        String hex = AESUtils.encrypt(key, "sound level 77.9 dB");
        // 19 bytes zero-filled to 32 make two 16-byte blocks, written as 64 hex characters.
        assertEquals(64, hex.length()); // 19 bytes, zero-filled to two blocks
        assertEquals(hex.toUpperCase(), hex);
        assertEquals("sound level 77.9 dB", AESUtils.decrypt(key, hex)); // the zero fill is gone
        assertEquals("", AESUtils.encrypt(key, ""));
        assertEquals("", AESUtils.decrypt(key, ""));
        // A 9-character key, not 16, gives null in both directions.
        assertNull(AESUtils.encrypt("short key", "text"));
        assertNull(AESUtils.decrypt("short key", hex));
    }
}
