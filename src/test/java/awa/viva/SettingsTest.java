/*
 * Tests the settings, sensitivity calibration and auto calibration screens, each opened from the
 * main screen's menu while it listens to a 1 kHz tone of 3000. Native graphics and a 640 by 400 dp
 * landscape screen let the chart really draw, so its pixels can be counted. enter() does what a
 * preference dialog does on confirm: it asks the change listener first and stores the value only
 * if accepted. assertWarns expects a refusal and an alert with the given warning, so the tests
 * check that settings apply at once and after a restart, and that bad input is refused and the old
 * value kept.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 4 to 6: settings, sensitivity calibration and auto calibration, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h400dp-land")
public class SettingsTest {
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = Screens.startListening();
    }

    @After
    public void close() {
        main.pause().stop().destroy();
    }

    /** What the preference's dialog does when the user confirms a value. */
    private static boolean enter(PreferenceActivity screen, String key, String value) {
        Preference preference = screen.findPreference(key);
        // A refused value is never stored, as the dialog would leave the old one.
        if (!preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value))
            return false;
        if (preference instanceof ListPreference)
            ((ListPreference) preference).setValue(value);
        else
            ((EditTextPreference) preference).setText(value);
        return true;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsApplyAtOnceAndAfterARestart() throws Exception {
        PreferenceActivity setup = Screens.open(main.get(), R.id.menu_setup, setupActivity.class).get();
        assertTrue(setup.findPreference("measureID").getTitle().toString().startsWith("测点ID:"));
        assertTrue(enter(setup, "graphmodel", "0"));
        assertTrue(enter(setup, "backgroundColor", String.valueOf(Color.BLUE)));
        assertTrue(enter(setup, "sampling", "44100"));
        assertTrue(enter(setup, "line", "4096"));
        assertTrue(enter(setup, "overlapRate", "0.5"));
        assertTrue(enter(setup, "screenrefresh", "500"));
        assertTrue(enter(setup, "xMax", "8000"));
        assertTrue(enter(setup, "yMax", "120"));
        assertTrue(enter(setup, "yMin", "-20.5")); // a decimal, as its check allows
        // The decimal is accepted but the axis holds whole numbers: -20.5 becomes -20.
        assertEquals(-20, DisplayChart.yAxisMin);
        assertEquals("Samp. 44100", text(main.get(), R.id.sampleText));
        // Both the main tab and the third tab show the new rate and line count at once.
        assertEquals("Samp. 44100", text(main.get(), R.id.tab3SampleText));
        assertEquals("Lin. 4096", text(main.get(), R.id.lineText));
        assertEquals("Lin. 4096", text(main.get(), R.id.tab3LineText));
        assertEquals(0.5f, MainActivity.overlapRate, 0);
        assertEquals(500, MainActivity.SAMPLE_CYCLE);
        Screens.run(main.get(), 1000);
        // After a second of drawing, more than 1000 blue pixels of the chart show the new
        // background.
        assertTrue(Screens.count(Screens.draw(MainActivity.myView), Color.BLUE) > 1000);

        main.pause().stop().destroy();
        // Clearing these statics and setting graphModel to 1 means the values after the restart
        // can only come from the saved settings.
        MainActivity.fs = 0;
        MainActivity.xy_array_size = 0;
        ShareData.graphModel = 1;
        main = Screens.startMain();
        assertEquals(44100, MainActivity.fs);
        assertEquals(4096, MainActivity.xy_array_size);
        assertEquals(0, ShareData.graphModel);
        assertEquals(500, MainActivity.SAMPLE_CYCLE);
        // Axis limits and background colour come back from the settings too.
        assertEquals(8000, DisplayChart.xAxisMax);
        assertEquals(120, DisplayChart.yAxisMax);
        assertEquals(-20, DisplayChart.yAxisMin);
        assertEquals(Color.BLUE, DisplayChart.paintBackgroundColor);
        assertEquals("Samp. 44100", text(main.get(), R.id.sampleText));
    }

    private static void assertWarns(PreferenceActivity screen, String key, String value, int warning) {
        assertFalse(key + "=" + value, enter(screen, key, value));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The key and value label a failure; the dialog's message must be the warning text.
        assertEquals(key + "=" + value, screen.getString(warning), shadowOf(dialog).getMessage().toString());
        // Dismissed, so the next check finds its own dialog.
        dialog.dismiss();
    }

    @Test
    public void settingsWarnAndKeepTheOldValue() {
        PreferenceActivity setup = Screens.open(main.get(), R.id.menu_setup, setupActivity.class).get();
        assertWarns(setup, "xMin", "-1", R.string.WarningSmallerThan0);
        // 21000 is above the xMax of 20000.
        assertWarns(setup, "xMin", "21000", R.string.WarningMinGreaterThanMax);
        assertWarns(setup, "xMax", "-5", R.string.WarningSmallerThan0);
        // 10 is below the xMin of 20.
        assertWarns(setup, "xMax", "10", R.string.WarningMaxSmallerThanMin);
        // 25000 Hz is more than the sampling allows.
        assertWarns(setup, "xMax", "25000", R.string.WarningGreaterThanSample);
        assertWarns(setup, "yMin", "abc", R.string.InputInvalid);
        assertWarns(setup, "yMin", "-201", R.string.WarningSmallerThanFu200);
        // 101 is above the yMax of 100.
        assertWarns(setup, "yMin", "101", R.string.WarningMinGreaterThanMax);
        assertWarns(setup, "yMax", "-1", R.string.WarningSmallerThan0);
        assertWarns(setup, "yMax", "301", R.string.WarningSmallerThan300);
        for (String key : new String[] { "xMin", "xMax", "yMax", "port" })
            assertWarns(setup, key, "", R.string.InputInvalid);
        assertEquals(20, DisplayChart.xAxisMin);
        assertEquals(20000, DisplayChart.xAxisMax);
        assertEquals(0, DisplayChart.yAxisMin);
        // After all the refusals the axes keep 20, 20000, 0 and 100.
        assertEquals(100, DisplayChart.yAxisMax);
        assertWarns(setup, "ipAddr", "1.2.3", R.string.InputInvalid);
        // An address needs four parts, each no more than 255.
        assertWarns(setup, "ipAddr", "256.1.1.1", R.string.InputInvalid);
        assertWarns(setup, "port", "65536", R.string.InputInvalid);
        assertEquals("127.0.0.1", MainActivity.serverIPAddr);
        assertEquals(1883, MainActivity.serverPort);
        // A valid value still goes through after the refusals.
        assertTrue(enter(setup, "yMin", "-20"));
        assertEquals(-20, DisplayChart.yAxisMin);
    }

    @Test
    public void sensitivityIsCheckedAndSetsTheFactor() {
        ActivityController<CalibrationPreference> calibration = Screens.open(main.get(), R.id.menu_calibration, CalibrationPreference.class);
        assertTrue(enter(calibration.get(), "setFactor", "-40"));
        // -40 dB gives a factor of 10^(88.3/20), about 26000.
        assertEquals(Math.pow(10, 88.3 / 20), MainActivity.factor, 0.01);
        assertEquals(-40, MainActivity.caliValue, 0);
        assertWarns(calibration.get(), "setFactor", "201", R.string.InputInvalid);
        // -4e1 is refused although Java would parse it as -40, so the check is on the written
        // form.
        assertWarns(calibration.get(), "setFactor", "-4e1", R.string.InputInvalid);
        assertEquals(-40, MainActivity.caliValue, 0);

        Preference auto = calibration.get().findPreference("setAutoCalibration");
        // The click starts AutoCalibration for a result.
        auto.getOnPreferenceClickListener().onPreferenceClick(auto);
        Intent started = shadowOf(calibration.get()).getNextStartedActivityForResult().intent;
        assertEquals(AutoCalibration.class.getName(), started.getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(calibration.get()).edit().putString("setFactor", "-45.5").commit();
        // Saved as if the auto screen had stored -45.5 before returning OK; the entry then shows
        // it.
        shadowOf(calibration.get()).receiveResult(started, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the screen is built anew
        assertEquals("-45.5", ((EditTextPreference) calibration.get().findPreference("setFactor")).getText());
    }

    @Test
    public void autoCalibrationTrimsMeasuresAndSaves() throws Exception {
        ActivityController<CalibrationPreference> calibration = Screens.open(main.get(), R.id.menu_calibration, CalibrationPreference.class);
        Preference entry = calibration.get().findPreference("setAutoCalibration");
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        ActivityController<AutoCalibration> auto = Robolectric.buildActivity(AutoCalibration.class,
                shadowOf(calibration.get()).getNextStartedActivityForResult().intent).setup();
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(auto.get());
        // The auto screen starts from a sensitivity of -50.0 dB.
        assertEquals("-50.0dB", text(auto.get(), R.id.micSensitiTextView));

        auto.get().findViewById(R.id.add1dBButton).performClick();
        auto.get().findViewById(R.id.reduce0_1dBButton).performClick();
        // Each step multiplies the saved factor by its ratio: +1 dB is 10^(1/20) = 1.12202 and
        // -0.1 dB divides by 10^(0.1/20) = 1.01158, leaving 10^(0.9/20), about 1.109.
        assertEquals(1.1220184543 / 1.01157945, saved.getFloat("setAudioTrackFactor", 0), 1e-5);
        for (int i = 0; i < 10; i++)
            auto.get().findViewById(R.id.add1dBButton).performClick();
        // Ten more presses, 10.9 dB in all, leave both add buttons off, so the gain has a ceiling.
        assertFalse(auto.get().findViewById(R.id.add1dBButton).isEnabled());
        assertFalse(auto.get().findViewById(R.id.add0_1dBButton).isEnabled());
        auto.get().findViewById(R.id.calSPL94RadioButton).performClick();
        assertEquals(94, saved.getFloat("setCalibratorSPL", 0), 0);

        // The main looper runs every screen, so time on the main screen also updates the auto
        // screen.
        Screens.run(main.get(), 1500);
        assertEquals("77.9dBC", text(auto.get(), R.id.currentSPLTextView));
        auto.get().findViewById(R.id.calibrationStartButton).performClick();
        // Save stays off while measuring.
        assertFalse(auto.get().findViewById(R.id.calibrationSaveButton).isEnabled());
        Screens.run(main.get(), 10500);
        assertEquals(auto.get().getString(R.string.End), text(auto.get(), R.id.calibrationReadyTextView));
        // The tone reads 77.9 dBC against the calibrator's 94, 16.1 dB short, so the sensitivity
        // moves from -50.0 to -66.1 dB.
        assertEquals("-66.1dB", text(auto.get(), R.id.newSensitiTextView));
        auto.get().findViewById(R.id.calibrationSaveButton).performClick();
        assertTrue(auto.get().isFinishing());
        // Save closes the screen and stores the new sensitivity as text.
        assertEquals("-66.1", saved.getString("setFactor", null));
        auto.pause().stop().destroy();

        Screens.run(main.get(), 1000);
        // The main screen uses the new sensitivity at once: the same tone now reads 94.0 dB.
        assertEquals("Z 94.0 dB", text(main.get(), R.id.levelZText));
    }
}
