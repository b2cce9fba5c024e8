/*
 * Shows the calibration settings screen, checks a typed calibration value before MainActivity's
 * factor and caliValue are updated from it, and opens AutoCalibration for a result. When
 * AutoCalibration returns, the screen is rebuilt so it shows the stored value.
 */
package awa.viva;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.regex.Pattern;

public class CalibrationPreference extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_calibration);

        Preference preferenceSetFactor=findPreference("setFactor");
        preferenceSetFactor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                System.out.println(preference.getKey()+o);
                // Accepts an optional minus sign, digits, and an optional dot with optional
                // decimals: "-3." and "12.5" pass, but ".5" and "+1" fail, as does any value
                // outside -200 to 200.
                String reg = "^-?(\\d+|\\d+[.]\\d*)$";
                if (Pattern.compile(reg).matcher(o.toString()).matches()&& (Float.valueOf(o.toString())<=200)&& (Float.valueOf(o.toString())>=-200) )
                {
                    // The value is read as dB and turned into a linear factor of
                    // 10^((v+128.3)/20); for example, v = -108.3 gives 10^1 = 10, and v = -128.3
                    // gives 1.
                    MainActivity.factor=(float)(Math.pow(10,(Float.valueOf(o.toString())+128.3)/20));
                    MainActivity.caliValue=Float.valueOf(o.toString());
                }
                else
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CalibrationPreference.this)
                            .setTitle("Warning")
                            .setMessage(getResources().getString(R.string.InputInvalid));
                    dialog.create().show();
                    // Returning false rejects the change, so the preference keeps its stored
                    // value.
                    return false;
                }
                return true;
            }
        });

        Preference preferenceAutoCalibration=findPreference("setAutoCalibration");
        preferenceAutoCalibration.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent autoCalibrationIntent=new Intent(CalibrationPreference.this,AutoCalibration.class);
                // Request code 100 is the one onActivityResult checks; the screen is rebuilt
                // whatever result code comes back.
                CalibrationPreference.this.startActivityForResult(autoCalibrationIntent,100);
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Rebuilds the screen, as a new instance, so it shows the value stored by AutoCalibration.
        if(requestCode==100)
            recreate();
    }


}
