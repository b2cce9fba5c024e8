/*
 * Runs the live sound level analyser behind the main screen. onCreate loads the saved settings
 * into shared statics and wires the views. It then starts two worker threads: record() reads the
 * microphone into fifo, and calculate() turns windowed frames from fifo into calibrated A, C and Z
 * levels plus either the averaged dB spectrum or octave bands. The chart data goes out through
 * arrayLock and the levels through volatile fields. The refresh runnable repeats on the UI thread
 * every SAMPLE_CYCLE ms to show them, and onDestroy clears running, which ends both loops, and
 * cancels the refresh.
 */
package awa.viva;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

/**
 * The app's start and the live analyser: the microphone (or the WiFi server) writes samples into
 * fifo, a calculation thread turns them into the spectrum, the octave bands and the A, C and Z
 * levels, and every SAMPLE_CYCLE ms the UI thread shows them.
 */
public class MainActivity extends Activity
{
    /**
     * Passed as the buffer argument of every fifo.option call made here.
     */
    static int[] totalBuf = new int[131072];
    static Fifo fifo = new Fifo();
    /**
     * factor divides every FFT magnitude to turn sample units into pascals; loadSettings derives
     * it from caliValue, the sensitivity setting in dB.
     */
    static float factor = 1, caliValue;
    static DecimalFormat floatformat1 = new DecimalFormat("0.0"), floatformat2 = new DecimalFormat("0.00");
    static float equalizeA = 0;
    static FrequencyCompensation fC = new FrequencyCompensation();
    /**
     * record() opens the microphone only while signalInputModel is 0. xy_array_size is the frame
     * length in samples, so the spectrum has half as many lines. SAMPLE_CYCLE is the refresh
     * period in ms. Both worker threads poll fs and xy_array_size and rebuild their state when
     * either changes.
     */
    static int signalInputModel = 0, fs = 48000, xy_array_size = 8192, SAMPLE_CYCLE = 200;
    /**
     * Fraction of each frame reused from the previous one: calculate() waits for size * (1 -
     * overlapRate) new samples, e.g. 4096 of 8192 at 0.5.
     */
    static float overlapRate = 0;
    static DisplayChart myView;
    static TextView sampleText, tab3SampleText, lineText, tab3LineText;
    static String serverIPAddr = "127.0.0.1", serverMeasureID = "66666666666666";
    static int serverPort = 1883;
    /**
     * Static, so one client outlives a recreated activity; onCreate builds it only when absent.
     */
    static MyMQTT myMQTT;
    static Context myContext;

    // The window used for every frame (Hanning); FFTToOCT's filternum and FsRespCalActivity's
    // fftTrim follow it.
    static final int WINDOW_TYPE = 3;

    /**
     * Both worker loops test this on each pass; volatile makes the change made by onDestroy
     * visible to them.
     */
    private volatile boolean running;
    /**
     * Written by the calculation thread after each frame and read by refresh on the UI thread;
     * volatile hands over each latest value without a lock.
     */
    private volatile float levelA, levelC, levelZ;
    /**
     * Carries the latest chart data from the calculation thread to refresh.
     */
    private final ArrayLock arrayLock = new ArrayLock();
    private final Handler handler = new Handler();
    private View chartTab, levelTab;
    private ColorDbStrip colorDbStrip;
    private TextView moveLineText, levelAText, levelCText, levelZText, peakText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myContext = getApplicationContext();
        // Settings load before any view is wired or thread started, because both read fs,
        // xy_array_size and the chart statics.
        loadSettings();

        chartTab = findViewById(R.id.chartTab);
        levelTab = findViewById(R.id.levelTab);
        setTabButton(R.id.chartTabButton, chartTab, levelTab);
        setTabButton(R.id.levelTabButton, levelTab, chartTab);

        myView = findViewById(R.id.myView);
        sampleText = findViewById(R.id.sampleText);
        lineText = findViewById(R.id.lineText);
        tab3SampleText = findViewById(R.id.tab3SampleText);
        tab3LineText = findViewById(R.id.tab3LineText);
        moveLineText = findViewById(R.id.moveLineText);
        levelAText = findViewById(R.id.levelAText);
        levelCText = findViewById(R.id.levelCText);
        levelZText = findViewById(R.id.levelZText);
        peakText = findViewById(R.id.peakText);
        colorDbStrip = findViewById(R.id.colorDbStrip);
        // The strip is told its width after every layout, the first included, so it scales to the
        // space it actually gets.
        colorDbStrip.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                colorDbStrip.setScreenWidth(right - left);
            }
        });

        myView.setSamplingF(fs);
        myView.setLine(xy_array_size);
        sampleText.setText("Samp. " + fs);
        tab3SampleText.setText("Samp. " + fs);
        lineText.setText("Lin. " + xy_array_size);
        tab3LineText.setText("Lin. " + xy_array_size);
        // Clears the held maxima and minima before the first frame arrives.
        DisplayChart.initMaxMinHistogram();

        myView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes the gesture, so move events keep arriving and the line
                // follows the finger's x position.
                myView.setMoveLine((int) event.getX());
                return true;
            }
        });
        setKeepButton(R.id.keep1Button, 1);
        setKeepButton(R.id.keep2Button, 2);
        setKeepButton(R.id.keep3Button, 3);
        findViewById(R.id.cleanKeepButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                myView.cleanKeep();
            }
        });
        findViewById(R.id.resetMaxMinButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DisplayChart.initMaxMinHistogram();
            }
        });

        // initClient runs on every onCreate, so the static client reconnects to the address just
        // loaded.
        if (myMQTT == null)
            myMQTT = new MyMQTT();
        myMQTT.initClient(myContext);

        // running must be true before the threads start, or their loops would end at once.
        running = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                record();
            }
        }).start();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                calculate();
            }
        }).start();
        // The first refresh waits one period; after that, refresh reposts itself.
        handler.postDelayed(refresh, SAMPLE_CYCLE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The threads are not joined: each loop ends at its next check of running, and record()
        // releases the microphone on the way out.
        running = false;
        // Removing the pending post breaks refresh's repost chain, so no tick touches the views
        // after destruction.
        handler.removeCallbacks(refresh);
    }

    private void setTabButton(int id, final View shown, final View hidden)
    {
        findViewById(id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shown.setVisibility(View.VISIBLE);
                hidden.setVisibility(View.GONE);
            }
        });
    }

    private void setKeepButton(int id, final int num)
    {
        findViewById(id).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The slot number is stored before the flag is raised.
                ShareData.keepDownNum = num;
                ShareData.isKeepDown = true;
            }
        });
    }

    private static int intSetting(SharedPreferences sp, String key)
    {
        // These preferences are stored as strings: a missing key gives 0, and a non-integer value
        // throws NumberFormatException.
        return Integer.parseInt(sp.getString(key, "0"));
    }

    // The saved settings, or the preference XML's defaults, into the statics the screens share.
    private void loadSettings()
    {
        // With readAgain false, the XML defaults are written only for keys not yet set, so saved
        // choices survive and each key read below has a value.
        PreferenceManager.setDefaultValues(this, R.xml.preference_setup, false);
        PreferenceManager.setDefaultValues(this, R.xml.preference_calibration, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayChart.paintXYColor = intSetting(sp, "axisColor");
        DisplayChart.paintDataColor = intSetting(sp, "dataHistogramColor");
        DisplayChart.paintWordColor = intSetting(sp, "wordColor");
        DisplayChart.paintTouchLineColor = intSetting(sp, "TouchLineColor");
        DisplayChart.paintWeightColor = intSetting(sp, "WeightHistogramColor");
        DisplayChart.paintBackgroundColor = intSetting(sp, "backgroundColor");
        signalInputModel = intSetting(sp, "signalInput");
        fs = intSetting(sp, "sampling");
        xy_array_size = intSetting(sp, "line");
        overlapRate = Float.parseFloat(sp.getString("overlapRate", "0"));
        ShareData.graphModel = intSetting(sp, "graphmodel");
        SAMPLE_CYCLE = intSetting(sp, "screenrefresh");
        DisplayChart.xAxisMin = intSetting(sp, "xMin");
        DisplayChart.xAxisMax = intSetting(sp, "xMax");
        // Parsed as a float, then truncated toward zero, e.g. "-10.5" becomes -10.
        DisplayChart.yAxisMin = (int) Float.parseFloat(sp.getString("yMin", "0")); // may be a decimal
        DisplayChart.yAxisMax = intSetting(sp, "yMax");
        caliValue = Float.parseFloat(sp.getString("setFactor", "-50.0"));
        // Sensitivity in dB becomes a linear divisor: the default -50 gives 10^((-50 + 128.3) /
        // 20) = 10^3.915, about 8222.
        factor = (float) Math.pow(10, (caliValue + 128.3) / 20);
        // Unlike the other settings, equalizeA is saved as a float; any non-zero value turns on
        // compensation in record().
        equalizeA = sp.getFloat("equalizeA", 0.0f);
        fC.setA(equalizeA);
        serverIPAddr = sp.getString("ipAddr", serverIPAddr);
        serverPort = intSetting(sp, "port");
        serverMeasureID = sp.getString("measureID", serverMeasureID);
    }

    // Microphone in: each sample through the DC filter and, once calibrated, the frequency
    // compensation, into fifo. While WiFi is the input, WifiActivity's server is the writer.
    private void record()
    {
        Weight weight = new Weight();
        AudioRecord audioRecord = null;
        int recordFs = 0;
        short[] buffer = new short[0];
        while (running)
        {
            // The recorder is reopened on a rate change and released when another input is chosen.
            // recordFs starts at 0, so the first pass opens it.
            if (signalInputModel != 0 || recordFs != fs)
            {
                if (audioRecord != null)
                {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                    // Clearing recordFs forces a fresh open once the microphone is selected again.
                    recordFs = 0;
                }
                if (signalInputModel != 0)
                {
                    // While another input is selected, this thread only polls every 50 ms.
                    sleep(50);
                    continue;
                }
                recordFs = fs;
                // getMinBufferSize counts bytes, so the short buffer holds half as many samples;
                // the recorder itself is given twice the minimum.
                int bufferSize = AudioRecord.getMinBufferSize(recordFs, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                buffer = new short[bufferSize / 2];
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recordFs, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
                audioRecord.startRecording();
                // The filter state is reset with each new recorder, so samples taken at an earlier
                // rate do not carry over.
                weight.initIfilter();
            }
            int read = audioRecord.read(buffer, 0, buffer.length);
            for (int i = 0; i < read; i++)
            {
                float sample = weight.Ifilter(buffer[i]);
                // A zero equalizeA means no calibration, and compensation is skipped.
                if (equalizeA != 0)
                    sample = fC.FC(sample);
                // Each filtered sample is truncated to an int on its way into fifo.
                fifo.option(1, totalBuf, (int) sample);
            }
            // A read of zero or less (no data, or an error code) sleeps 10 ms so the loop does not
            // spin.
            if (read <= 0)
                sleep(10);
        }
        if (audioRecord != null)
        {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    private static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Catching InterruptedException clears the interrupt flag; it is set again so the
            // interrupt is not lost.
            Thread.currentThread().interrupt();
        }
    }

    // Frames from fifo: window, FFT, calibrated magnitudes, then the averaged dB spectrum (graph
    // model 0) or the octave bands (1 to 4), and the A, C and Z totals, handed on through
    // arrayLock.
    private void calculate()
    {
        OverlapRate overlap = new OverlapRate();
        WindowFunction windowFunction = new WindowFunction();
        linearAverage average = new linearAverage();
        FFTToOCT fftToOct = new FFTToOCT();
        Weight weight = new Weight();
        // Sign 1 selects the forward transform.
        FFT fft = new FFT(1);
        int size = 0, sampleRate = 0;
        double[] window = null, gainA = null, gainC = null;
        double noiseBandwidth = 1;
        float[] src = null, power = null, spectrumDb = null;
        // 121 entries fit the largest band set, the 1/12-octave one; the smaller sets use the
        // front of the arrays.
        float[] bands = new float[121], bandsA = new float[121], bandsC = new float[121];
        while (running)
        {
            // Rebuilds when another screen flags a line-count change, or when size or rate differ;
            // size and sampleRate start at 0, so this also runs on the first pass. Overlap and
            // average state built for the old frame size is cleared, along with the chart's held
            // maxima and minima.
            if (ShareData.lineNumChanged || size != xy_array_size || sampleRate != fs)
            {
                ShareData.lineNumChanged = false;
                size = xy_array_size;
                overlap.clean();
                average.clean();
                DisplayChart.initMaxMinHistogram();
                window = new double[size];
                windowFunction.window(window, WINDOW_TYPE, size);
                double sum = 0, sum2 = 0;
                for (double w : window)
                {
                    sum += w;
                    sum2 += w * w;
                }
                // Equivalent noise bandwidth in lines, N * sum(w^2) / sum(w)^2, which is 1.5 for a
                // Hanning window. Dividing the power sums by it cancels the spread of each tone
                // over neighbouring lines.
                noiseBandwidth = size * sum2 / (sum * sum);
                src = new float[size];
                power = new float[size / 2];
                spectrumDb = new float[size / 2];
                // The A and C weights, squared for power, of each line at this rate.
                sampleRate = fs;
                gainA = new double[size / 2];
                gainC = new double[size / 2];
                for (int i = 1; i < size / 2; i++)
                {
                    double f = (double) sampleRate * i / size;
                    gainA[i] = Math.pow(weight.weight(f, 'A'), 2);
                    gainC[i] = Math.pow(weight.weight(f, 'C'), 2);
                }
            }
            // Read once, so the wait and the frame use the same rate even if the setting changes
            // meanwhile.
            float rate = overlapRate;
            // Waits for one hop of new samples, size * (1 - rate): 8192 at rate 0, 4096 at 0.5.
            if (fifo.fifoDeep() < (int) (size * (1 - rate)))
            {
                sleep(5);
                continue;
            }
            int[] frame = overlap.overlapRate(fifo, rate, size);
            // A frame that overlap marks invalid is dropped unanalysed.
            if (!overlap.bufferValid())
                continue;
            for (int i = 0; i < size; i++)
                src[i] = (float) (window[i] * frame[i]);
            // After RFFT, line i's real part sits at src[i] and its imaginary part at src[size -
            // i].
            fft.RFFT(src, size);
            double sumA = 0, sumC = 0, sumZ = 0;
            for (int i = 1; i < size / 2; i++)
            {
                // A sine of amplitude A puts A * size / 2 into its line, so * 1.414 / size yields
                // its RMS, e.g. 3000 gives 2121. fftTrim then divides out the window's constant
                // and factor converts to pascals.
                float magnitude = (float) (Math.sqrt(src[i] * src[i] + src[size - i] * src[size - i]) * 1.414 / size / factor / FsRespCalActivity.fftTrim[WINDOW_TYPE]);
                power[i] = magnitude * magnitude;
                // dB SPL against 20 µPa; a zero magnitude gives -Infinity.
                spectrumDb[i] = (float) (20 * Math.log10(magnitude / 2e-5));
                sumA += power[i] * gainA[i];
                sumC += power[i] * gainC[i];
                sumZ += power[i];
            }
            power[0] = 0;
            spectrumDb[0] = spectrumDb[1];
            // (2e-5)^2 = 4e-10 Pa^2 is the 0 dB reference power, scaled by the noise bandwidth, so
            // 6e-10 with Hanning. An all-zero frame gives levels of -Infinity.
            double reference = noiseBandwidth * 4e-10;
            levelA = (float) (10 * Math.log10(sumA / reference));
            levelC = (float) (10 * Math.log10(sumC / reference));
            levelZ = (float) (10 * Math.log10(sumZ / reference));

            // Models 1, 2, 3 and 4 give 1/3, 1/1, 1/6 and 1/12 octave bands, 31, 11, 61 and 121 of
            // them; any other value gives the averaged dB spectrum. bandsA and bandsC are passed
            // to the converter, but only bands is handed on.
            switch (ShareData.graphModel)
            {
                case 1:
                    fftToOct.oct1_3(power, sampleRate, bands, bandsA, bandsC, size, WINDOW_TYPE, 'z');
                    arrayLock.arrayWrite(bands, 31);
                    break;
                case 2:
                    fftToOct.oct1_1(power, sampleRate, bands, bandsA, bandsC, size, WINDOW_TYPE, 'z');
                    arrayLock.arrayWrite(bands, 11);
                    break;
                case 3:
                    fftToOct.oct1_6(power, sampleRate, bands, bandsA, bandsC, size, WINDOW_TYPE, 'z');
                    arrayLock.arrayWrite(bands, 61);
                    break;
                case 4:
                    fftToOct.oct1_12(power, sampleRate, bands, bandsA, bandsC, size, WINDOW_TYPE, 'z');
                    arrayLock.arrayWrite(bands, 121);
                    break;
                default:
                    arrayLock.arrayWrite(average.average(spectrumDb, size / 2), size / 2);
                    break;
            }
        }
    }

    private final Runnable refresh = new Runnable()
    {
        @Override
        public void run()
        {
            // The levels are copied once, so all readouts of one tick agree even if the
            // calculation thread writes meanwhile.
            float a = levelA, c = levelC, z = levelZ;
            // Set every tick so the chart follows rate and line changes made on other screens.
            myView.setSamplingF(fs);
            myView.setLine(xy_array_size);
            myView.setData(arrayLock.arrayRead(), a, c, z);
            // The chart is drawn only while its tab is visible; when it is hidden and the model is
            // 0, bigValueInterfaceMaxKeep is called instead.
            if (chartTab.getVisibility() == View.VISIBLE)
                myView.invalidate();
            else if (ShareData.graphModel == 0)
                myView.bigValueInterfaceMaxKeep();
            colorDbStrip.setData(a);
            colorDbStrip.invalidate();
            levelAText.setText("A " + floatformat1.format(a) + " dB");
            levelCText.setText("C " + floatformat1.format(c) + " dB");
            levelZText.setText("Z " + floatformat1.format(z) + " dB");
            moveLineText.setText(floatformat1.format(myView.getMoveLineHz()) + " Hz  " + floatformat1.format(myView.getMoveLineData())
                    + " dB  DataMax " + floatformat1.format(myView.getMoveLineDataMax()) + "  DataMin " + floatformat1.format(myView.getMoveLineDataMin()));
            float[] peak = myView.getMaxInData();
            peakText.setText("Peak " + floatformat1.format(peak[0]) + " dB at " + floatformat1.format(peak[1]) + " Hz");
            // The C level is passed on to AutoCalibration every tick.
            AutoCalibration.calibrationCurrentSPLRefresh(c);
            // publish returns at once while no MQTT connection is up.
            myMQTT.publish(serverMeasureID, a, c, z);
            // Reposts itself; onDestroy removes the pending post.
            handler.postDelayed(this, SAMPLE_CYCLE);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each menu item names a screen to start. Update is the one item handled here without a
        // screen, and unknown ids go to the superclass.
        Class<?> screen = null;
        switch (item.getItemId())
        {
            case R.id.menu_setup: screen = setupActivity.class; break;
            case R.id.menu_calibration: screen = CalibrationPreference.class; break;
            case R.id.menu_fs_resp_cal: screen = FsRespCalActivity.class; break;
            case R.id.menu_bluetooth: screen = BlueToothActivity.class; break;
            case R.id.menu_wifi: screen = WifiActivity.class; break;
            case R.id.menu_about: screen = AboutActivity.class; break;
            case R.id.menu_recommend: screen = RecommendActivity.class; break;
            case R.id.menu_update: checkUpdate(); return true;
            default: return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }

    // Reads the update server off the UI thread, then offers a newer version's download.
    private void checkUpdate()
    {
        // The SoftUpdate is built on the UI thread; only its network check runs on the worker, and
        // the result is shown back on the UI thread.
        final SoftUpdate softUpdate = new SoftUpdate(this);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                softUpdate.checkUpdate();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showUpdate(softUpdate);
                    }
                });
            }
        }).start();
    }

    private void showUpdate(final SoftUpdate softUpdate)
    {
        // A negative value is a failure code, shown as an integer in the toast. Only a strictly
        // newer version offers the download; an equal one reports up to date.
        float web = softUpdate.getWebVersionCode();
        if (web < 0)
        {
            Toast.makeText(this, getString(R.string.update_failed, (int) web), Toast.LENGTH_LONG).show();
        }
        else if (web > softUpdate.getCurrentVersion())
        {
            new AlertDialog.Builder(this).setTitle(getString(R.string.update_new, softUpdate.getWebVersionName()))
                    .setMessage(softUpdate.getWebVersionDescription())
                    .setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The download link opens in whatever app handles ACTION_VIEW for it.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(softUpdate.getDownloadURL())));
                        }
                    })
                    .setNegativeButton(R.string.update_cancel, null).create().show();
        }
        else
        {
            Toast.makeText(this, R.string.update_latest, Toast.LENGTH_LONG).show();
        }
        Log.i("SoftUpdate", "web " + web + " installed " + softUpdate.getCurrentVersion());
    }
}
