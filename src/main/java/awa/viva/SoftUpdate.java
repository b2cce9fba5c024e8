/*
 * Reads an XML update descriptor from a server folder and exposes its version code, name,
 * description and download URL next to the installed version code. Call checkUpdate before the
 * getters, or they return the defaults. It reports failure by setting webVersionCode to -1 for bad
 * XML or number, -2 for I/O and -3 for a bad URL.
 */
package awa.viva;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoftUpdate extends View{
    private String webVersionName = "none";
    private float webVersionCode;
    private float currentVersionCode;
    private String webVersionDescription = "none";
    /**
     * Defaults to the server folder, and is replaced only if the descriptor has a url element.
     */
    private String downloadURL = updateURL();
    Context context;
    public SoftUpdate(Context context)
    {
        super(context);
        this.context = context;
    }

    // The update server's folder: the system property awa.update.url, else the given address.
    static String updateURL()
    {
        return System.getProperty("awa.update.url", "http://203.0.113.10:5190/AWAUpdate/");
    }

    /**
     * Blocks on network I/O for the whole read. If no versionCode element exists, webVersionCode
     * stays 0.
     */
    public void checkUpdate()
    {
        try {
            URL url = new URL(updateURL() + "AWAUpdate.xml");
            try {
                URLConnection conn = url.openConnection();
                // Limits only the connect phase to 10 seconds; reads can still block.
                conn.setConnectTimeout(10000);
                InputStream is = conn.getInputStream();
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(is,"UTF-8");
                    int eventType = parser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT){
                        switch(eventType){
                            // Each matching tag is read with nextText. Later duplicates of a tag
                            // overwrite earlier values.
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                if("versionCode".equals(tag)){
                                    webVersionCode = Float.parseFloat(parser.nextText());
                                }
                                if("versionName".equals(tag)){
                                    webVersionName = parser.nextText();
                                }
                                if("description".equals(tag)){
                                    webVersionDescription = parser.nextText();
                                }
                                if("url".equals(tag)) {
                                    downloadURL = parser.nextText();
                                }
                                break;
                            default:
                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (XmlPullParserException | NumberFormatException e) {
                    e.printStackTrace();
                    // Values already read before the failure are kept; only the code becomes -1.
                    webVersionCode = -1;
                } finally {
                    // If close throws, the outer handler runs and sets -2, replacing a -1 set just
                    // before.
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                webVersionCode = -2;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            webVersionCode = -3;
        }
    }

    public float getCurrentVersion()
    {
        // The int versionCode is widened to float so it can be compared with webVersionCode.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On failure the method returns the last stored value, 0 if none was ever read.
            Log.v("get package name error","");
        }
        return currentVersionCode;
    }

    public float getWebVersionCode()
    {
        return webVersionCode;
    }
    public String getWebVersionName()
    {
        return webVersionName;
    }
    public String getWebVersionDescription()
    {
        return webVersionDescription;
    }
    public String getDownloadURL()
    {
        return downloadURL;
    }
}
