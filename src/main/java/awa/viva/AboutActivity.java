/*
 * Shows the about screen, using the about_adv layout when the default locale's country is CN and
 * about_adv_en otherwise.
 */
package awa.viva;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

public class AboutActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        if (Locale.getDefault().getCountry().equals("CN"))
        {
            setContentView(R.layout.about_adv);
        }
        else
        {
            setContentView(R.layout.about_adv_en);
        }
        
    }
}
