/*
 * Holds static, mutable state shared across screens and threads: Wi-Fi connection flags and thread
 * handles, a receive buffer, Bluetooth handles and UI references, and fixed frequency tick tables.
 * WifiActivity writes the Wi-Fi fields directly; the rest are read and written as plain fields.
 */
package awa.viva;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

/**
 * 声明蓝牙、Wifi中用到的变量
 */
public class ShareData {
    /**
     * Set true when either the outgoing client or the accepting server gets a socket. It is
     * cleared when the Wi-Fi switch is turned off.
     */
    static boolean myWifiClientIsConnected=false;
    static WifiActivity.MyWifiClient myWifiClientThread=null;
    static WifiActivity.MyWifiServer myWifiServerThread=null;
    /**
     * Every MyWifiConnected read lands in this one array, which is then parsed in place.
     */
    static byte[] wifiBuffer=new byte[1024];
    static int sampleModel=0;
    static boolean isKeepDown=false;
    static int keepDownNum=0;
    static int graphModel=1;
    static boolean lineNumChanged=false;
    static UUID myUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Taken once at class load; on a device without Bluetooth this is null.
     */
    static BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    static boolean enterConnectThread = false;
    static boolean enterConnectedThread = false;
    static boolean isBtSwitchOn = false;
    static boolean connectFailed = false;
    static byte[] buffer = new byte[1024];
    static boolean enterAcceptConnected = false;
    static Message msgEnterConnected;
    static ProgressDialog pd;
    static ListView deviceList;
    static BlueToothActivity.AcceptThread acceptThread;
    static Message msgAccept;
    static BlueToothActivity.ConnectThread connectThread;
    static BlueToothActivity.ConnectedThread connectedThread;
    static BlueToothActivity.ConnectedThread acceptConnectedThread;
    static int bytes;
    static Timer timer;
    static Handler myhandler;
    static ToggleButton btSwitch;
    static ArrayAdapter<HashMap<String,String>> arrayAdapter;
    static BroadcastReceiver mReceiver;
    static TextView bTConnectText;
    /**
     * 31 one-third-octave ticks, from 20 to 20000.
     */
    static float[] Oct3XCoordinate = new float[]{20,25,31.5f,40,50,63,80,100,125,160,200,250,315,400,500,630,800,1000,1250,1600,2000,2500,3150,4000,5000,6300,8000,10000,12500,16000,20000};//三分之一倍频程x轴坐标刻度
    /**
     * 11 full-octave ticks.
     */
    static float[] Oct1XCoordinate = new float[]{16,31.5f,63,125,250,500,1000,2000,4000,8000,16000};//整倍频程x轴坐标刻度
    /**
     * 61 ticks.
     */
    static float[] Oct6XCoordinate = new float[]{18.8f,21.1f,23.7f,26.6f,29.9f,33.5f,37.6f,42.2f,47.3f,53.0f,60,67,75,84,94,106,119,133,150,168,188,211,237,266,299,335,376,422,473,530,600,670,750,840,940,1060,1190,1330,1500,1680,1880,2110,2370,2660,2990,3350,3760,4220,4730,5300,6000,6700,7500,8400,9400,10600,11900,13300,15000,16800,18800};//六次方分之一倍频程x轴坐标刻度
    /**
     * 121 ticks, from 20.5 to 20500.
     */
    static float[] Oct12XCoordinate =new float[]{20.5f,21.8f,23,24.4f,25.9f,27.4f,29,30.7f,32.5f,34.5f,36.5f,38.7f,41,43.4f,46,48.7f,52,55,58,61,65,69,73,77,82,87,92,97,103,109,115,122,130,137,145,154,163,173,183,194,205,218,230,244,259,274,290,307,325,345,365,387,410,434,460,487,520,550,580,610,650,690,730,770,820,870,920,970,1030,1090,1150,1220,1300,1370,1450,1540,1630,1730,1830,1940,2050,2180,2300,2440,2590,2740,2900,3070,3250,3450,3650,3870,4100,4340,4600,4870,5200,5500,5800,6100,6500,6900,7300,7700,8200,8700,9200,9700,10300,10900,11500,12200,13000,13700,14500,15400,16300,17300,18300,19400,20500};//十二次方分之一倍频程x轴坐标刻度
}
