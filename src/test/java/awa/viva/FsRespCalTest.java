/*
 * Tests the frequency-response calibration screen against a scripted microphone. hear() builds
 * four seconds of samples, the first tone for two seconds then the second, gives each new
 * AudioRecord its own PacedSource over them, starts the main screen, opens the calibration screen
 * from the menu and presses start. A result is a toast with the found frequency and a coefficient
 * stored in MainActivity.equalizeA, in the fC filter and in preferences; without one the screen
 * fails after a time limit. Teardown clears the screen's private isRecording flag so its threads
 * end before the screens are destroyed.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 7: frequency-response calibration, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class FsRespCalTest {
    private static final double BIN_170 = 170 * 48000.0 / 8192; // 996.09 Hz
    private ActivityController<MainActivity> main;
    private ActivityController<FsRespCalActivity> calibration;

    @Before
    public void testSound() {
        // The device plays raw/fs_resp_cal; here the host is told it is a 2 s sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://awa.viva/" + R.raw.fs_resp_cal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void close() throws Exception {
        // The screen's threads run until a result; a test that ends before one stops them here.
        java.lang.reflect.Field recording = FsRespCalActivity.class.getDeclaredField("isRecording");
        recording.setAccessible(true);
        recording.set(calibration.get(), false);
        calibration.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** The microphone hears the first tone for 2 s, then the second; every recorder from the start. */
    private void hear(double f1, double a1, double f2, double a2) {
        short[] samples = new short[4 * 48000];
        for (int i = 0; i < samples.length; i++)
            samples[i] = (short) (i < 2 * 48000 ? a1 * Math.sin(2 * Math.PI * f1 * i / 48000) : a2 * Math.sin(2 * Math.PI * f2 * i / 48000));
        // computeIfAbsent makes one source per recorder on its first read, starting at sample 0;
        // the map is concurrent as recorders may be read on other threads.
        java.util.Map<Object, PacedSource> sources = new java.util.concurrent.ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new PacedSource(samples, 48000)));
        // startMain keeps the per-recorder sources set above, where startListening would set a
        // fixed tone.
        main = Screens.startMain();
        calibration = Screens.open(main.get(), R.id.menu_fs_resp_cal, FsRespCalActivity.class);
        calibration.get().findViewById(R.id.fsRespCalButton).performClick();
    }

    private String factorText() {
        return ((TextView) calibration.get().findViewById(R.id.factorTextView)).getText().toString();
    }

    @Test
    public void findsTheMinus3dBPointStoresEqualizeAAndClearsIt() throws Exception {
        // The second tone, at 8 kHz, is 9.5 dB below the first, past the -3 dB mark.
        hear(BIN_170, 3000, 8000, 1000);
        Screens.run(calibration.get(), 6000);
        String complete = calibration.get().getString(R.string.CaliComplete);
        assertEquals(complete + "7998Hz", ShadowToast.getTextOfLatestToast());
        // 2π times 7998.05 Hz over 48000, minus 1, gives about 0.0469.
        float expected = 6.283185f * (1365 * 48000f / 8192) / 48000 - 1;
        assertEquals(expected, MainActivity.equalizeA, 1e-5);
        // The same value reaches the private coefficient of the main screen's fC.
        assertEquals(expected, (float) Screens.field(MainActivity.fC, "coefficient"), 1e-5);
        assertEquals(expected, PreferenceManager.getDefaultSharedPreferences(main.get()).getFloat("equalizeA", 0), 1e-5);
        assertEquals(calibration.get().getString(R.string.Califactor) + MainActivity.floatformat2.format(expected), factorText());

        calibration.get().findViewById(R.id.clearFsRespCalButton).performClick();
        assertEquals(0, MainActivity.equalizeA, 0);
        // A default of 1 here proves 0 was written rather than the key left out.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main.get()).getFloat("equalizeA", 1), 0);
        assertEquals(calibration.get().getString(R.string.Califactor), factorText());
    }

    @Test
    public void aDropOfLessThan3dBIsNoResultAndFailsAfter15s() throws Exception {
        // Same frequency, so only the level drops, and by less than 3 dB.
        hear(BIN_170, 3000, BIN_170, 2400); // 1.9 dB lower
        Screens.run(calibration.get(), 6000);
        assertNotEquals(null, Screens.field(calibration.get(), "fifo"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // 16 s in all passes the limit: the failure toast comes, the progress dialog is closed and
        // equalizeA reads 0.
        Screens.run(calibration.get(), 10000);
        assertEquals(calibration.get().getString(R.string.CaliFailure), ShadowToast.getTextOfLatestToast());
        assertFalse(((android.app.ProgressDialog) Screens.field(calibration.get(), "progressDialog")).isShowing());
        assertEquals(0, MainActivity.equalizeA, 0);
    }

    @Test
    public void withoutA1kHzToneItFailsAfter15s() throws Exception {
        hear(2000, 3000, 2000, 3000);
        // No toast by 14 s and the failure toast by 16 s put the limit between the two.
        Screens.run(calibration.get(), 14000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        Screens.run(calibration.get(), 2000);
        assertEquals(calibration.get().getString(R.string.CaliFailure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.equalizeA, 0);
    }
}
