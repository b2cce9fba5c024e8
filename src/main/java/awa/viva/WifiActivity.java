/*
 * Wi-Fi screen whose toggle starts a listening server on port 1024 and, when an address is typed,
 * a client to that address and port. Bytes from the client socket are saved to TEST.txt in
 * external storage. Bytes from an accepted server connection are decoded as 4-byte little-endian
 * ints, pushed into MainActivity.fifo, and each read is answered with one byte. A timer prints
 * combined throughput each second. The thread handles and connected flag live in ShareData so they
 * outlive the activity.
 */
package awa.viva;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WIFI界面
 */
public class WifiActivity extends Activity {
    String targetIP;
    int targetPort;
    Timer timer;
    float wifiSpeed=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi);
        final ToggleButton wifiSwitch = findViewById(R.id.wifiSwitchButton);
        final EditText targetIPText = findViewById(R.id.targetIP);
        final EditText targetPortText = findViewById(R.id.targetPort);
        /*
         *判断是否已连接
         */
        if(ShareData.myWifiClientIsConnected)
            wifiSwitch.setChecked(true);

        /*
         *设置Wifi开关的点击监听器
         */
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    //判断WIFI是否连接，未连接则弹出提示
                    ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if(activeNetInfo.getState() == NetworkInfo.State.DISCONNECTED){
                        Toast.makeText(WifiActivity.this, "WIFI未连接，请到系统设置建立连接", Toast.LENGTH_LONG).show();
                    }
                    else {
                        //开启服务端的服务，先关闭上一个以释放端口
                        closeServer();
                        // The port is bound in the constructor on this thread; accept then waits
                        // on the server's own thread.
                        ShareData.myWifiServerThread = new MyWifiServer(1024);
                        ShareData.myWifiServerThread.start();
                        //若连接的ip地址不为空则启动客户端
                        targetIP = targetIPText.getEditableText().toString();
                        // A bad port returns here, after the server has started, so only the
                        // client is skipped.
                        try{
                            targetPort = Integer.parseInt(targetPortText.getEditableText().toString());
                        }catch (NumberFormatException nFE){
                            Toast.makeText(WifiActivity.this,"端口格式错误",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // An empty address means server-only mode, and myWifiClientThread keeps
                        // its old value.
                        if(!targetIP.equals("")) {
                            //连接服务端
                            ShareData.myWifiClientThread = new MyWifiClient(targetIP, targetPort);
                            //启动客户端服务
                            ShareData.myWifiClientThread.start();
                        }
                    }
                }
                else if(!isChecked){
                    //关闭软件计时器
                    timer.cancel();
                    //断开连接
                    if(ShareData.myWifiClientIsConnected){
                        ShareData.myWifiClientIsConnected=false;
                        //只有服务端被连接时没有客户端
                        if(ShareData.myWifiClientThread != null)
                            ShareData.myWifiClientThread.cancel();
                    }
                    // Runs even when nothing connected, so an idle listener is also closed.
                    closeServer();
                }
            }
        });


        // Fires first after 1 s, then every 1 s, so wifiSpeed/1000 is KB per second. Example:
        // 51200 bytes in one period prints 51.2KB/s before the count resets to 0.
        timer = new Timer();
        //每秒钟打印获得的数据传输速度
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println(wifiSpeed/1000+"KB/s");
                wifiSpeed=0;
            }
        },1000,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    //关闭服务端及其连接，端口可再次绑定
    private void closeServer() {
        if(ShareData.myWifiServerThread == null)
            return;
        try {
            ShareData.myWifiServerThread.cancel();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShareData.myWifiServerThread = null;
    }

    /**
     * 连接Wifi线程
     */
    public class MyWifiClient extends Thread{
        OutputStream writeFile;
        //客户端自己的缓冲，服务端连接同时读取时互不覆盖
        byte[] buffer = new byte[1024];
        Socket clientSocket=null;
        InputStream in = null;
        OutputStream out = null;
        String myTargetIP;
        int myTargetPort;

        //构造方法
        public MyWifiClient(String myTargetIP,int myTargetPort){
            this.myTargetIP = myTargetIP;
            this.myTargetPort = myTargetPort;
        }

        //运行
        public void run(){
            /*
            *尝试连接Wifi中的Socket
            */
            try {
                // Blocks until connected or failed. Any failure leaves clientSocket null, so run
                // returns below.
                clientSocket = new Socket(myTargetIP,myTargetPort);
                ShareData.myWifiClientIsConnected = true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //连接失败则结束线程
            if(clientSocket == null){
                return;
            }
            try {
                in = clientSocket.getInputStream();
                out = clientSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //创建数据文件
            try {
                File file = new File(Environment.getExternalStorageDirectory(), "TEST.txt");
                // Opening without append truncates any earlier TEST.txt at each new connection.
                writeFile = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                //无法保存则断开连接
                cancel();
                return;
            }
            //保存、传输数据
            try{
                while(true){
                    int bytes = in.read(buffer);
                    // -1 means the peer closed its side; the file is then closed and the socket
                    // shut.
                    if(bytes == -1){
                        break;
                    }

                    //保存数据
                    writeFile.write(buffer, 0, bytes);
                    // Adds to the same counter as the server side, so the printed rate is the
                    // total of both.
                    wifiSpeed+=bytes;
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            //关闭数据文件和Socket
            try {
                writeFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cancel();
        }

        //客户端方发数据
        public void clientWrite(byte[] bytes){
            try {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //关闭Socket流
        public void cancel(){
            // Closes in order; the first IOException skips the remaining closes.
            try {
                System.out.println("cancel");
                in.close();
                out.close();
                clientSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 等待其他人连接线程
     */
    public class MyWifiServer extends Thread{
        Socket mySocket=null;
        InputStream in = null;
        OutputStream out = null;
        int myport;
        ServerSocket myServerSocket;
        //构造方法
        MyWifiServer(int port){
                myport = port;
            try {
                myServerSocket = new ServerSocket(myport);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //运行
        public void run(){
            if(myServerSocket == null){
                //端口绑定失败，已打印
                return;
            }
            try {
                System.out.println("accepting");
                mySocket = myServerSocket.accept();
                System.out.println("accepted");
                ShareData.myWifiClientIsConnected=true;
                //服务端开启连接后的线程
                new MyWifiConnected(mySocket).start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //关闭Socket流
        public void cancel() throws IOException {
            if(mySocket != null)
                mySocket.close();
            if(myServerSocket != null)
                myServerSocket.close();
        }
    }
    /**
     * 服务端被别人连接后的连接线程
     */
    public class MyWifiConnected extends Thread{
            Socket mySocket=null;
        InputStream in = null;
        OutputStream out = null;

        //构造方法
        MyWifiConnected(Socket socket){
            this.mySocket=socket;
            try {
                in = mySocket.getInputStream();
                out = mySocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //运行
        public void run(){
            try {
                //一个样本可跨两次读取，拼接在读取之间继续
                int byteNum=0;
                int sample=0;
                while(true){
                    int bytes = in.read(ShareData.wifiBuffer);
                    if(bytes == -1){
                        break;
                    }

                    for(int i=0;i<bytes;i++){
                        if(byteNum==0){
                            // Little-endian: bytes 0x34, 0x12, 0x00, 0x00 build sample 0x1234,
                            // which is 4660.
                            sample=ShareData.wifiBuffer[i]&0xFF;
                        }
                        else if(byteNum==1){
                            sample=sample|(ShareData.wifiBuffer[i]&0xFF)<<8;
                        }
                        else if(byteNum==2){
                            sample=sample|(ShareData.wifiBuffer[i]&0xFF)<<16;
                        }
                        else if(byteNum==3){
                            sample=sample|(ShareData.wifiBuffer[i]&0xFF)<<24;
                        }
                        byteNum++;
                        // Only complete 4-byte samples reach the fifo; trailing bytes at stream
                        // end are dropped.
                        if(byteNum==4){
                            MainActivity.fifo.option(1, MainActivity.totalBuf, sample);
                        }
                        if(byteNum>=4){
                            byteNum=0;
                            sample=0;
                        }
                    }
                    wifiSpeed+=bytes;
                    // One reply byte per read, not per sample.
                    out.write(11);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //关闭Socket流
        public void cancel() throws IOException {
            in.close();
            out.close();
        }


    }
}
