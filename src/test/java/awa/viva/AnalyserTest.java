/*
 * Drives the main screen with a paced synthetic tone in place of the microphone. It checks the
 * spectrum peak, the A, C and Z readouts, the octave chart models, and the chart's touch line,
 * keep curves and held maxima. Each test saves settings, starts the main screen, lets it run for
 * some milliseconds through Screens.run, then reads the chart and the text views.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

/** Jobs 1 to 3: the live analyser, the octave charts and the chart tools, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class AnalyserTest {
    /**
     * A 1 kHz tone of amplitude 3000 at 48 kHz; tests swap in other tones by replacing its
     * samples.
     */
    private final PacedSource microphone = PacedSource.tone(1000, 3000, 48000);
    private ActivityController<MainActivity> main;

    @Before
    public void microphone() {
        // Installed before each test so the activity's recorder reads this tone.
        ShadowAudioRecord.setSource(microphone);
    }

    @After
    public void close() {
        // A test can fail before the main screen starts, leaving main null.
        if (main != null)
            main.pause().stop().destroy();
    }

    private float level(int id) {
        String text = ((TextView) main.get().findViewById(id)).getText().toString();
        // A readout looks like "A 77.9 dB"; the second word is the number.
        return Float.parseFloat(text.split(" ")[1]);
    }

    @Test
    public void fftSpectrumPeaksAtTheToneAndLevelsFollowItsAmplitude() throws Exception {
        Screens.saved("graphmodel", "0");
        main = Screens.startMain();
        Screens.run(main.get(), 2500);
        float[] peak = MainActivity.myView.getMaxInData();
        // The tolerance is one line, 48000 / 8192 = 5.86 Hz.
        assertEquals(1000, peak[1], 48000f / 8192);
        // 3000 full-scale units at the default sensitivity of -50 dB: 0.61 * 2121 / 8222 Pa.
        assertEquals(77.9, level(R.id.levelZText), 0.3);
        // The A and C weightings are both 0 dB at 1 kHz, so all three levels agree.
        assertEquals(77.9, level(R.id.levelAText), 0.3);
        assertEquals(77.9, level(R.id.levelCText), 0.3);
        assertEquals(77.9, peak[0], 1); // less the window's scalloping between lines
        assertTrue(((TextView) main.get().findViewById(R.id.peakText)).getText().toString().contains(MainActivity.floatformat1.format(peak[1]) + " Hz"));

        // √10 times the amplitude is ten times the power, so every level rises by 10 dB.
        microphone.samples = PacedSource.tone(1000, 3000 * Math.sqrt(10), 48000).samples;
        Screens.run(main.get(), 1500);
        assertEquals(87.9, level(R.id.levelZText), 0.3);
        assertEquals(87.9, level(R.id.levelAText), 0.3);
        assertEquals(87.9, level(R.id.levelCText), 0.3);

        // On the level tab the chart is not drawn, and the peak still follows the spectrum.
        main.get().findViewById(R.id.levelTabButton).performClick();
        // A 250 Hz tone at amplitude 30000, 20 dB above the earlier tone.
        microphone.samples = PacedSource.tone(250, 30000, 48000).samples;
        Screens.run(main.get(), 2500);
        assertEquals(250, MainActivity.myView.getMaxInData()[1], 48000f / 8192);
    }

    @Test
    public void octaveChartsShowTheToneInItsBand() throws Exception {
        main = Screens.startMain(); // graph model 1, 1/3 octave, by default
        Screens.run(main.get(), 2000);
        // 1000 Hz is a 1/3-octave centre, so the reported band matches exactly.
        assertEquals(1000, MainActivity.myView.getMaxInData()[1], 0);
        assertEquals(77.9, MainActivity.myView.getMaxInData()[0], 0.5);
        ShareData.graphModel = 2;
        Screens.run(main.get(), 800);
        assertEquals(1000, MainActivity.myView.getMaxInData()[1], 0);
        for (int model : new int[] { 3, 4 }) {
            ShareData.graphModel = model;
            // The tolerance below, 1000 * (2^(1/6) - 1) ≈ 122 Hz, is one 1/6-octave step.
            Screens.run(main.get(), 800);
            // 1 kHz is the edge between two 1/6 (and two 1/12) octave bands.
            assertEquals(1000, MainActivity.myView.getMaxInData()[1], 1000 * (Math.pow(2, 1 / 6.0) - 1));
        }
        // A tone in another band moves the peak there.
        microphone.samples = PacedSource.tone(250, 3000, 48000).samples;
        ShareData.graphModel = 1;
        Screens.run(main.get(), 1500);
        // 250 Hz is also a 1/3-octave centre, so again the match is exact.
        assertEquals(250, MainActivity.myView.getMaxInData()[1], 0);
    }

    @Test
    public void fftChartReadsItsPeakAboveARaisedXMinimum() throws Exception {
        // With 16384 lines, more than 2000 lines lie below 7000 Hz.
        Screens.saved("graphmodel", "0", "line", "16384", "xMin", "7000", "xMax", "8000");
        microphone.samples = PacedSource.tone(7500, 3000, 48000).samples;
        main = Screens.startMain();
        Screens.run(main.get(), 2500);
        // The tolerance is one line, 48000 / 16384 = 2.93 Hz.
        assertEquals(7500, MainActivity.myView.getMaxInData()[1], 48000f / 16384);
    }

    private void touch(int x) {
        long now = SystemClock.uptimeMillis();
        // A single down event at height 50; the chart's touch listener moves its line to x.
        MainActivity.myView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
    }

    @Test
    public void chartToolsReadTheLineKeepCurvesAndHoldMaxima() throws Exception {
        Screens.saved("graphmodel", "0");
        main = Screens.startMain();
        Screens.run(main.get(), 2000);
        DisplayChart chart = MainActivity.myView;

        touch(150);
        Screens.run(main.get(), 300);
        float low = chart.getMoveLineHz();
        touch(400);
        Screens.run(main.get(), 300);
        float high = chart.getMoveLineHz();
        // A point further right reads a higher frequency.
        assertTrue(low + " < " + high, low > 0 && high > low);
        String readout = ((TextView) main.get().findViewById(R.id.moveLineText)).getText().toString();
        assertTrue(readout, readout.startsWith(MainActivity.floatformat1.format(high) + " Hz"));

        // No red before any keep; keep 1 adds red, keep 2 adds green, and clearing removes the
        // red.
        assertEquals(0, Screens.count(Screens.draw(chart), Color.RED));
        main.get().findViewById(R.id.keep1Button).performClick();
        Screens.run(main.get(), 300);
        assertTrue(Screens.count(Screens.draw(chart), Color.RED) > 0);
        main.get().findViewById(R.id.keep2Button).performClick();
        Screens.run(main.get(), 300);
        assertTrue(Screens.count(Screens.draw(chart), Color.GREEN) > 0);
        main.get().findViewById(R.id.cleanKeepButton).performClick();
        assertEquals(0, Screens.count(Screens.draw(chart), Color.RED));

        // The held maximum stays when the tone falls by 20 dB, until it is reset.
        microphone.samples = PacedSource.tone(1000, 300, 48000).samples;
        // A tenth of the amplitude: the live peak[0] falls to 77.9 - 20 = 57.9 dB, while peak[2]
        // holds near 77.9.
        Screens.run(main.get(), 2500);
        float[] peak = chart.getMaxInData();
        assertEquals(57.9, peak[0], 1);
        assertEquals(77.9, peak[2], 3);
        main.get().findViewById(R.id.resetMaxMinButton).performClick();
        Screens.run(main.get(), 500);
        peak = chart.getMaxInData();
        // After the reset, the held maximum restarts from the current, lower level.
        assertEquals(peak[0], peak[2], 3);
    }
}
