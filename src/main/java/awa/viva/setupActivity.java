/*
 * Builds the settings screen from the preference_setup XML and attaches a change listener to each
 * preference, so a user's edit is copied straight into static fields that other classes read:
 * chart colours and axis limits in DisplayChart, input, sampling, refresh and server settings in
 * MainActivity, and graph mode and a line-count flag in ShareData. Each listener runs before the
 * new value is stored. Returning true lets the preference framework save it, while false discards
 * it and leaves the shared field unchanged. The axis, address and port listeners validate first,
 * using notInteger for the whole-number test, and show a warning dialog on the first failed check.
 * Axis limits are checked against each other's current values, so the order in which a user edits
 * a minimum and a maximum matters.
 */
package awa.viva;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields of its own. Every value it changes lives in static fields of MainActivity,
 * DisplayChart or ShareData.
 */
public class setupActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because the preferences exist only once this
        // resource is inflated. A lookup for a key the XML lacks would give null, and the chained
        // call would fail.
        addPreferencesFromResource(R.xml.preference_setup);
        // Each colour listener parses the value as an int and assigns it to the matching paint
        // colour field. A value that is not an integer makes parseInt throw NumberFormatException,
        // and none of these listeners catches it.
        findPreference("axisColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintXYColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("dataHistogramColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintDataColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("wordColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintWordColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("TouchLineColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintTouchLineColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("WeightHistogramColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintWeightColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("backgroundColor").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                DisplayChart.paintBackgroundColor =Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("signalInput").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // The input mode is kept as an int in MainActivity and is not range-checked here.
                MainActivity.signalInputModel = Integer.parseInt(newValue.toString());
                return true;
            }
        });
        findPreference("sampling").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // The rate is passed to the view and written into both the first label and the tab
                // 3 label, so they show the same "Samp." text. fs also bounds the xMin and xMax
                // checks below.
                MainActivity.fs = Integer.parseInt(newValue.toString());
                MainActivity.myView.setSamplingF(MainActivity.fs);
                MainActivity.sampleText.setText("Samp. " + MainActivity.fs);
                MainActivity.tab3SampleText.setText("Samp. " + MainActivity.fs);
                return true;
            }
        });

        findPreference("line").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // xy_array_size is assigned first, so setLine and both "Lin." labels all read the
                // new count.
                MainActivity.xy_array_size = Integer.parseInt(newValue.toString());
                MainActivity.myView.setLine(MainActivity.xy_array_size);
                MainActivity.lineText.setText("Lin. " + MainActivity.xy_array_size);
                MainActivity.tab3LineText.setText("Lin. " + MainActivity.xy_array_size);
                // Raised only after the view and labels have the new size, so code that checks
                // lineNumChanged sees a consistent state.
                ShareData.lineNumChanged = true;
                return true;
            }
        });

        findPreference("overlapRate").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // Parsed as a float, so a fractional rate such as 0.5 is kept rather than
                // rejected.
                MainActivity.overlapRate =  Float.parseFloat(newValue.toString());
                return true;
            }
        });

        findPreference("graphmodel").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // The graph mode is stored as an int in ShareData with no range check.
                ShareData.graphModel = Integer.parseInt(newValue.toString());
                return true;
            }
        });

        findPreference("screenrefresh").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // The screen refresh choice becomes MainActivity.SAMPLE_CYCLE as a plain int.
                MainActivity.SAMPLE_CYCLE = Integer.parseInt(newValue.toString());
                return true;
            }
        });

        findPreference("xMin").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);


                // Checks run in order: a whole number, non-negative, not above the current maximum,
                // then not above half the sampling rate. The first failure shows its warning and
                // rejects the value.
                if (notInteger(newValue)) {
                    return false;
                }
                else if (Integer.parseInt(newValue.toString()) < 0) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThan0)).create().show();
                    return false;
                }
                else if (Integer.parseInt(newValue.toString()) > DisplayChart.xAxisMax) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningMinGreaterThanMax)).create().show();
                    return false;
                }
                else if(Integer.parseInt(newValue.toString()) > (MainActivity.fs>>1)) {

                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningGreaterThanSample)).create().show();
                    return false;
                }
                else{
                    // Reached only when every check passes, so the field and the saved preference
                    // change together.
                    DisplayChart.xAxisMin = Integer.parseInt(newValue.toString());
                    return true;
                }
            }
        });


        findPreference("xMax").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);

                // Uses the same order of checks as xMin, with the comparison against the other
                // limit reversed.
                if (notInteger(newValue)) {
                    return false;
                }
                else if (Integer.parseInt(newValue.toString()) <0) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThan0)).create().show();
                    return false;
                }
                else  if (Integer.parseInt(newValue.toString()) < DisplayChart.xAxisMin) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningMaxSmallerThanMin)).create().show();
                    return false;
                }
                else if(Integer.parseInt(newValue.toString()) > (MainActivity.fs>>1)) {

                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningGreaterThanSample)).create().show();
                    return false;

                }
                else {
                    DisplayChart.xAxisMax = Integer.parseInt(newValue.toString());
                    return true;
                }
            }
        });

        findPreference("yMin").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                System.out.println(preference.getKey() + newValue);

                // Accepts an optional minus sign, then digits, optionally followed by a dot and
                // more digits. So "-12.5" and "7." match, while ".5", "+3" and "1e2" fail and show
                // the invalid-input warning.
                String regex = "^-?(\\d+|\\d+[.]\\d*)$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher=pattern.matcher(newValue.toString());

                if (!matcher.matches()) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.InputInvalid)).create().show();
                    return false;
                }

                else if (Float.parseFloat(newValue.toString()) <-200) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThanFu200)).create().show();
                    return false;
                }
                else  if (Float.parseFloat(newValue.toString()) > DisplayChart.yAxisMax) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningMinGreaterThanMax)).create().show();
                    return false;
                }
                else if(Float.parseFloat(newValue.toString()) >300) {

                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThan300)).create().show();
                    return false;
                }
                else {
                    // The chart's axis takes whole decibels: a decimal is cut to its whole part.
                    DisplayChart.yAxisMin = (int) Float.parseFloat(newValue.toString());
                    return true;
                }
            }
        });


        findPreference("yMax").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);

                // Unlike yMin, the Y maximum is a whole number and may not be negative. Its range is
                // 0 to 300, and it must be at least the current yAxisMin.
                if (notInteger(newValue)) {
                    return false;
                }
                else if (Integer.parseInt(newValue.toString()) <0) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThan0)).create().show();
                    return false;
                }
                else  if (Integer.parseInt(newValue.toString()) < DisplayChart.yAxisMin) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningMaxSmallerThanMin)).create().show();
                    return false;
                }
                else if(Integer.parseInt(newValue.toString()) >300) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.WarningSmallerThan300)).create().show();
                    return false;
                }
                else {
                    // Saved as a whole number, as are the other axis limits.
                    DisplayChart.yAxisMax = Integer.parseInt(newValue.toString());
                    return true;
                }
            }
        });

        // Uses the default shared preferences, which these preferences read their saved values
        // back from.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        EditTextPreference ipAddrPreference = (EditTextPreference) findPreference("ipAddr");
        ipAddrPreference.setKey("ipAddr");
        // Shows the saved address, or the current MainActivity.serverIPAddr when no address has
        // been stored yet.
        ipAddrPreference.setText(sp.getString("ipAddr", MainActivity.serverIPAddr));
        ipAddrPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);

                // Checks only the shape: four dot-separated groups of one to three digits each. A
                // group such as 300 passes this pattern and is caught by the range check below.
                String regex = "^\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}[.]\\d{1,3}$";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher=pattern.matcher(newValue.toString());

                if (!matcher.matches()) {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.InputInvalid)).create().show();
                    return false;
                }
                else {
                    // The pattern guarantees exactly four numeric parts, so indexes 0 to 3 exist.
                    // valueOf cannot fail here, since each part is at most 999.
                    String[] ip = newValue.toString().split("[.]");
                    // Leading zeros are dropped by parsing, so a group written "010" counts as 10.
                    int part0 = Integer.valueOf(ip[0]);
                    int part1 = Integer.valueOf(ip[1]);
                    int part2 = Integer.valueOf(ip[2]);
                    int part3 = Integer.valueOf(ip[3]);
                    //判断每一段是否超过255
                    if (part0 > 255 || part1 > 255 || part2 > 255 || part3 > 255) {
                        new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                                .setMessage(getResources().getString(R.string.InputInvalid)).create().show();
                        return false;
                    } else {
                        // The new address is assigned before initClient runs, and the dialog is
                        // skipped on success.
                        MainActivity.serverIPAddr = newValue.toString();
                        MainActivity.myMQTT.initClient(MainActivity.myContext);
                        return true;
                    }
                }
            }
        });

        EditTextPreference portPreference = (EditTextPreference) findPreference("port");
        portPreference.setKey("port");
        // Falls back to the text "1883" when no port has been saved.
        portPreference.setText(sp.getString("port", "1883"));
        portPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);

                // The value must be a whole number; anything else shows the invalid-input warning.
                if (notInteger(newValue)) {
                    return false;
                }
                // This call cannot throw, because notInteger has already shown the text parses as
                // an int.
                int port = Integer.valueOf("" + newValue);
                // Values from 0 to 65535 are accepted, and the client is re-initialised with the
                // new port.
                if (port >= 0 && port < 65536) {
                    // The accepted range is inclusive at both ends, so 0 and 65535 pass. 65536 and
                    // -1 both show the invalid-input warning.
                    MainActivity.serverPort = port;
                    // The port is assigned before the client is re-initialised, as the address
                    // listener does.
                    MainActivity.myMQTT.initClient(MainActivity.myContext);
                    return true;
                } else {
                    new AlertDialog.Builder(setupActivity.this).setTitle("Warning")
                            .setMessage(getResources().getString(R.string.InputInvalid)).create().show();
                    return false;
                }
            }
        });

        EditTextPreference measureIDPreference = (EditTextPreference) findPreference("measureID");
        // Disabled, so the user cannot edit this entry. Its title shows the device's ANDROID_ID
        // read from Settings.System.
        measureIDPreference.setEnabled(false);
        measureIDPreference.setTitle("测点ID:"+Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID));
        measureIDPreference.setKey("measureID");
        // Shows the saved ID, or the measure_id_default string resource when none is stored.
        measureIDPreference.setText(sp.getString("measureID", getString(R.string.measure_id_default)));
        measureIDPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                System.out.println(preference.getKey() + newValue);
                // Prefixing an empty string turns the value into its String form before it is
                // stored.
                MainActivity.serverMeasureID=""+newValue;
                return true;
            }
        });

    }

    // Shows the invalid-input warning when the value is not a whole number, such as an empty entry.
    private boolean notInteger(Object newValue) {
        // Returns true when parsing fails, after showing the dialog itself, so callers only need
        // to return false. For "42" it returns false with no dialog, while "4.2", "" and values
        // beyond int range such as "3000000000" all return true.
        try {
            Integer.parseInt(newValue.toString());
            return false;
        } catch (NumberFormatException e) {
            new AlertDialog.Builder(this).setTitle("Warning")
                    .setMessage(getResources().getString(R.string.InputInvalid)).create().show();
            return true;
        }
    }

}
