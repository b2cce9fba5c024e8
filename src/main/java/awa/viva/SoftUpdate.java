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
    private String downloadURL = updateURL();
    Context contexts ;
    public SoftUpdate(Context mainactivity)
    {
        super(mainactivity);
        contexts = mainactivity;
    }

    // The update server's folder: the system property awa.update.url, else the given address.
    static String updateURL()
    {
        return System.getProperty("awa.update.url", "http://203.0.113.10:5190/AWAUpdate/");
    }

    public void cheackUpdate()
    {
        try {
            URL url = new URL(updateURL() + "AWAUpdate.xml");
            try {
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(10000);
                InputStream is = conn.getInputStream();
                XmlPullParser parser = Xml.newPullParser();
                try {
                    parser.setInput(is,"UTF-8");
                    int eventType = parser.getEventType();
                    while(eventType != XmlPullParser.END_DOCUMENT){
                        switch(eventType){
                            case XmlPullParser.START_TAG:
                                String tag1 = parser.getName();
                                if("versionCode".equals(tag1)){
                                    webVersionCode = Float.parseFloat(parser.nextText());
                                }
                                if("versionName".equals(tag1)){
                                    webVersionName = parser.nextText();
                                }
                                if("description".equals(tag1)){
                                    webVersionDescription = parser.nextText();
                                }
                                if("url".equals(tag1)) {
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
                    webVersionCode = -1;
                } finally {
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

    public float getCurrentVerion()
    {
        PackageManager pm = contexts.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(contexts.getPackageName(),0);
            currentVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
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
