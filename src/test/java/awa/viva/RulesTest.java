/*
 * Plain checks of the analysis classes: FFT's in-place real transform, Weight's curves and its
 * Ifilter, WindowFunction against FsRespCalActivity.fftTrim, FFTToOCT band sums, OverlapRate
 * framing from MainActivity's shared fifo, and linearAverage over the last frames. Each test feeds
 * numbers worked out by hand and compares levels in dB or raw values.
 */
package awa.viva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the analyser rests on: FFT, weighting, windows, octave bands, overlap and averaging. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static float[] magnitudes(float[] signal, int n) {
        new FFT(1).RFFT(signal, n);
        float[] magnitude = new float[n / 2];
        for (int i = 1; i < n / 2; i++)
            magnitude[i] = (float) (Math.sqrt(signal[i] * signal[i] + signal[n - i] * signal[n - i]) * 1.414 / n);
        return magnitude;
    }

    @Test
    public void fftReadsASineOfAmplitudeAAtItsBinAsA0707() {
        for (int n : new int[] { 8192, 1024 }) {
            // An exact line, 515 for 8192 and 67 for 1024, so all energy stays in it; the 0.3
            // phase puts some in both parts.
            int k = n / 16 + 3;
            float[] signal = new float[n];
            for (int t = 0; t < n; t++)
                signal[t] = (float) (100 * Math.cos(2 * Math.PI * k * t / n + 0.3));
            float[] magnitude = magnitudes(signal, n);
            assertEquals(70.7, magnitude[k], 0.05);
            for (int i = 1; i < n / 2; i++)
                if (i != k)
                    assertEquals(0, magnitude[i], 0.01);
        }
        float[] dc = { 1, 1, 1, 1, 1, 1, 1, 1 };
        new FFT(1).RFFT(dc, 8);
        // Eight ones sum to 8 at index 0: the DC line is not scaled.
        assertArrayEquals(new float[] { 8, 0, 0, 0, 0, 0, 0, 0 }, dc, 1e-5f);
    }

    private static double dB(double gain) {
        return 20 * Math.log10(gain);
    }

    @Test
    public void weightingFollowsTheACAndZCurves() {
        Weight weight = new Weight();
        // 1 kHz is the 0 dB point of both A and C; lower-case letters pick the same curves.
        assertEquals(0, dB(weight.weight(1000, 'A')), 0.05);
        assertEquals(-19.1, dB(weight.weight(100, 'A')), 0.1);
        assertEquals(1.2, dB(weight.weight(2500, 'a')), 0.1);
        assertEquals(0, dB(weight.weight(1000, 'C')), 0.05);
        assertEquals(-0.3, dB(weight.weight(100, 'c')), 0.1);
        assertEquals(-3.0, dB(weight.weight(8000, 'C')), 0.1);
        assertEquals(1, weight.weight(50, 'Z'), 0);
        // Ifilter takes the DC away and passes the tone.
        float last = 0;
        // One second at 48 kHz of a constant 1000 settles within 1 of zero.
        for (int i = 0; i < 48000; i++)
            last = weight.Ifilter((short) 1000);
        assertEquals(0, last, 1);
    }

    @Test
    public void everyWindowReadsTheSameAfterItsTrim() {
        double[] window = new double[8192];
        for (int type = 0; type <= 6; type++) {
            new WindowFunction().window(window, type, 8192);
            double sum = 0;
            for (double w : window)
                sum += w;
            // The mean over 8192 samples divided by fftTrim is 0.61 for every type: a window of
            // mean 0.5 needs a trim near 0.82.
            assertEquals("window " + type, 0.61, sum / 8192 / FsRespCalActivity.fftTrim[type], 0.01);
        }
        new WindowFunction().window(window, 3, 8192);
        assertEquals(0, window[0], 1e-9);
        // Type 3 starts at 0 and reaches 1 at the middle sample.
        assertEquals(1, window[4096], 1e-3);
    }

    @Test
    public void octaveBandsGatherTheLinesOfEachBand() {
        FFTToOCT oct = new FFTToOCT();
        float[] power = new float[4096], bands = new float[32], a = new float[32], c = new float[32];
        float line = (float) (1e-2 * 1e-2); // 0.01 Pa
        // 20·log10(0.01 / 0.00002), about 53.98 dB.
        double level = 20 * Math.log10(1e-2 / 2e-5);
        power[171] = line; // 1001.95 Hz, inside the 1 kHz third
        power[43] = line; // 251.95 Hz
        power[44] = line; // 257.8 Hz, the same third as 250 Hz
        oct.oct1_3(power, 48000, bands, a, c, 8192, 0, 'z');
        assertEquals(level, bands[17], 0.01);
        // Two lines in the 250 Hz third double the power, 3.01 dB above one.
        assertEquals(level + 10 * Math.log10(2), bands[11], 0.01);
        // The empty band just below 1 kHz gives the log of zero.
        assertEquals(Float.NEGATIVE_INFINITY, bands[16], 0);
        // The window's noise bandwidth divides the sum: 1.5 lines for the Hanning window.
        oct.oct1_3(power, 48000, bands, a, c, 8192, 3, 'z');
        // 10·log10 of 1.4995 takes 1.76 dB off.
        assertEquals(level - 10 * Math.log10(1.49954693693499), bands[17], 0.01);
        // A line across the edge at 1122 Hz is shared between the two bands.
        power = new float[4096];
        power[192] = line; // 1125 Hz, 1122.1 to 1127.9 Hz
        oct.oct1_3(power, 48000, bands, a, c, 8192, 0, 'z');
        // The two bands' powers add back to the line's, so the split loses nothing.
        assertEquals(line, Math.pow(Math.pow(10, bands[17] / 20) * 2e-5, 2) + Math.pow(Math.pow(10, bands[18] / 20) * 2e-5, 2), 1e-9);
        assertTrue(bands[18] > 0);

        float[] coarse = new float[32], one = new float[12];
        coarse[22] = line; // 16500 Hz with 64 points at 48000 Hz: the 16 kHz octave
        oct.oct1_1(coarse, 48000, one, new float[12], new float[12], 64, 0, 'z');
        assertEquals(level, one[10], 0.01);

        // At 96 kHz a line lies across the top edge of each top band: its upper part goes nowhere.
        power = new float[4096];
        java.util.Arrays.fill(power, line);
        float[][] top = { new float[31], new float[11], new float[61], new float[121] };
        // The same array serves as bands and both weighted outputs; only the last entry of each is
        // checked.
        oct.oct1_3(power, 96000, top[0], top[0], top[0], 8192, 0, 'z');
        oct.oct1_1(power, 96000, top[1], top[1], top[1], 8192, 0, 'z');
        oct.oct1_6(power, 96000, top[2], top[2], top[2], 8192, 0, 'z');
        oct.oct1_12(power, 96000, top[3], top[3], top[3], 8192, 0, 'z');
        // With every line filled, each top band gathers many lines, so it must still exceed one
        // line's level though the part above its edge is dropped.
        for (float[] bandsOfAKind : top)
            assertTrue(bandsOfAKind[bandsOfAKind.length - 1] > level);
    }

    @Test
    public void overlapTakesTheUnsharedPartOfEachFrame() {
        Fifo fifo = MainActivity.fifo;
        // The fifo is static and shared, so it is drained with option 2 before the test pushes 1
        // to 16 with option 1.
        while (fifo.fifoDeep() > 0)
            fifo.option(2, MainActivity.totalBuf, 0);
        for (int i = 1; i <= 16; i++)
            fifo.option(1, MainActivity.totalBuf, i);
        OverlapRate overlap = new OverlapRate();
        overlap.overlapRate(fifo, 0.5f, 8);
        assertFalse(overlap.bufferValid());
        overlap.overlapRate(fifo, 0.5f, 8);
        assertFalse(overlap.bufferValid());
        // With 8-sample frames at 0.5 overlap each call takes 4 new samples: after three calls 12
        // of the 16 are taken, and only the third frame is valid, its newest half first.
        int[] frame = overlap.overlapRate(fifo, 0.5f, 8);
        assertTrue(overlap.bufferValid());
        assertArrayEquals(new int[] { 9, 10, 11, 12, 5, 6, 7, 8 }, java.util.Arrays.copyOf(frame, 8));
        assertEquals(4, fifo.fifoDeep());
        // clean empties the buffer, so the next frame is not valid again.
        overlap.clean();
        overlap.overlapRate(fifo, 0.5f, 8);
        assertFalse(overlap.bufferValid());
    }

    @Test
    public void averageKeepsTheLastTenFrames() {
        linearAverage average = new linearAverage();
        // Element-wise mean of the frames so far: 10, then (10 + 20) / 2 = 15; after ten frames of
        // 50 the 10 and 20 have left, so 50.
        assertEquals(10, average.average(new float[] { 10, 20 }, 2)[0], 0);
        assertEquals(15, average.average(new float[] { 20, 40 }, 2)[0], 0);
        for (int i = 0; i < 10; i++)
            average.average(new float[] { 50, 0 }, 2);
        assertEquals(50, average.average(new float[] { 50, 0 }, 2)[0], 0);
        average.clean();
        // After clean the first frame is the average by itself.
        assertEquals(7, average.average(new float[] { 7, 0 }, 2)[0], 0);
    }
}
