package awa.viva;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BlueToothActivity extends Activity
{

    /**
     * Message codes shared by every thread that posts to ShareData.myhandler; 4 (received data)
     * is also used as a literal elsewhere, so renumbering must cover it too.
     */
    final int MSG_ENTER_CONNECTED=1;
    final int MSG_ACCEPT=2;
    final int MSG_TIMER_1S=17;
    final int PROCESS_DIALOG=16;
    final int DEVICE_NO_BLUETOOTH=3;

    long speed=0;
    Timer sendTimer;

    /**
     * Test payload sent repeatedly by the input button; 20 bytes per write, matching the speed
     * counter step.
     */
    byte payload[]=new byte[20];

    @SuppressLint("HandlerLeak") @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        ShareData.btSwitch=findViewById(R.id.toggleButton1);
        ShareData.bTConnectText=findViewById(R.id.blueToothconnect);
        TextView haveDataText=findViewById(R.id.haveDataText);

        Button inputDataButton=findViewById(R.id.inputDataButton);
        final EditText inputDataText=findViewById(R.id.inputDataText);

        ShareData.btSwitch.setChecked(ShareData.isBtSwitchOn);

        if(ShareData.enterConnectedThread || ShareData.enterAcceptConnected) //检测线程是否在运行
            ShareData.bTConnectText.setText("连接成功");
        else
        {
            if(ShareData.connectFailed)
            {
                ShareData.bTConnectText.setText("连接失败");
            }
        }

        inputDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A 1 ms delay and period make the timer write the 20-byte payload about a
                // thousand times a second to the connected link, outgoing or accepted, until the
                // link ends or the screen is destroyed; a click replaces the previous click's timer.
                long delay=1;
                long period=1;

                final ConnectedThread link = ShareData.connectedThread != null ? ShareData.connectedThread : ShareData.acceptConnectedThread;
                if(link==null) //未连接
                    return;
                int loop;
                if(sendTimer!=null)
                    sendTimer.cancel();
                sendTimer=new Timer();
                for(loop=0;loop<=19;loop++)
                {
                    // Fills the payload with byte values 64 to 83.
                    payload[loop]=(byte)(loop+64);
                }
                TimerTask sendTask=new TimerTask() {
                    @Override
                    public void run() {

                        if(!link.isAlive()) //连接已断开：its reader has ended
                        {
                            cancel();
                            return;
                        }
                        link.write(payload);
                        // Counts bytes written, not time; the print fires once 20000 is passed,
                        // after 1001 writes, so the "byte/s" label only holds if writes really run
                        // at 1 ms.
                        speed+=20;
                        if(speed>20000)
                        {
                            System.out.println("speed= "+speed+" byte/s");
                            speed=0;
                        }
                    }
                };
                sendTimer.schedule(sendTask, delay,period);

            }
        });

        // Single handler for all threads; it runs on the thread that created it, so the view
        // updates below happen there rather than on the sending threads.
        ShareData.myhandler = new Handler() {
            int ticks;

            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if(msg.what==MSG_TIMER_1S) //1s定时器标志位
                {
                    // Counts timer ticks since the dialog was prepared; reset to 0 only after the
                    // fifth tick, matching setMax(5) on the progress dialog.
                    ticks++;
                    ShareData.pd.setProgress(ticks);
                    if(ticks>=5) //5秒后连接失败
                    {
                        ticks=0;
                        ShareData.pd.dismiss();
                        ShareData.timer.cancel();
                        // After five ticks, a connection that reached ConnectedThread counts as
                        // success; otherwise the attempt is marked failed and the device list
                        // cleared.
                        if(ShareData.enterConnectedThread==false) //连接超时且连接出错标志位
                        {
                            ShareData.bTConnectText.setText("连接失败");
                            ShareData.arrayAdapter.clear();
                            ShareData.connectFailed=true;
                        }
                    }
                }
                if(msg.what==MSG_ENTER_CONNECTED || msg.what==MSG_ACCEPT) //connectThread connectedThread acceptThread 线程配对成功标志位
                {
                    ShareData.bTConnectText.setText("连接成功");
                    ShareData.arrayAdapter.clear();
                    // Accepted and outgoing connections both set this flag, which onCreate and
                    // stopBlueTooth read as "connected".
                    ShareData.enterAcceptConnected=true;
                }
                if(msg.what==DEVICE_NO_BLUETOOTH) //无蓝牙设备标志位
                {
                    Toast.makeText(BlueToothActivity.this,"此设备无蓝牙设备",Toast.LENGTH_SHORT).show();
                }

                if(msg.what==4) //通过蓝牙传过来的数据显示标志位
                {
                    String show="";
                    int loop;
                    // Shows each received byte as a signed decimal with no separator, so bytes 1
                    // and 23 display as "123"; reads the message's own copy of what was read.
                    byte[] received=(byte[])msg.obj;
                    for(loop=0;loop<received.length;loop++)
                        show+=(int)received[loop];
                    haveDataText.setText(show);
                }
            }
        };

        ShareData.btSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) //蓝牙开关点击事件监听器
            {
                if(isChecked)
                {
                    System.out.println("checkedOn");
                    startBlueTooth();
                }
                else
                {
                    System.out.println("checkedOff");
                    stopBlueTooth();
                }
            }
        });

        ShareData.deviceList=findViewById(R.id.deviceList);
        ShareData.arrayAdapter=new ArrayAdapter<>(this,R.layout.list_resource);

        ShareData.deviceList.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) //服务器列表item点击事件监听器
                    {
                        // List items are HashMaps with "name" and "addr" keys, as added by the
                        // ACTION_FOUND receiver.
                        String addr = (String) ((HashMap) ShareData.deviceList.getItemAtPosition(position)).get("addr");
                        ShareData.connectThread = new ConnectThread(ShareData.mAdapter.getRemoteDevice(addr));
                        ShareData.connectThread.start();
                        // The id PROCESS_DIALOG triggers onCreateDialog and then onPrepareDialog,
                        // which starts the five-second timeout.
                        showDialog(PROCESS_DIALOG); //显示等待连接动画
                    }
                }
        );

        ShareData.mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) //广播接收的广播事件监听器
            {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Add the name and address to an array adapter to show in a ListView
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("name", device.getName());
                    item.put("addr", device.getAddress());
                    ShareData.arrayAdapter.add(item);
                    System.out.println(device.getName() + "\n" + device.getAddress());
                    // The adapter is reattached on every found device; the list stays empty until
                    // the first discovery result.
                    ShareData.deviceList.setAdapter(ShareData.arrayAdapter);
                }
                // The adapter that startBlueTooth enabled is now on: it starts listening there.
                else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && ShareData.isBtSwitchOn
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                    startBlueTooth();
                }
            }
        };
        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered once per onCreate and unregistered in onDestroy, so each activity instance
        // must pair the two.
        registerReceiver(ShareData.mReceiver, filter); // Don't forget to unregister during onDestroy
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Don't forget to unregister the ACTION_FOUND receiver.
        unregisterReceiver(ShareData.mReceiver);
        if(sendTimer!=null)
            sendTimer.cancel();
    }

    public void startBlueTooth() //打开蓝牙
    {
        Message message;

        ShareData.isBtSwitchOn = true;

        // With no adapter, posts DEVICE_NO_BLUETOOTH so the handler shows the "no Bluetooth" toast,
        // and returns before any thread is started.
        if (ShareData.mAdapter == null) //判断是否为有蓝牙设备
        {
            message=new Message();
            message.what=DEVICE_NO_BLUETOOTH;
            ShareData.myhandler.sendMessage(message);
            return;
        }
        else
        {
            if (!ShareData.mAdapter.isEnabled())
            {
                ShareData.mAdapter.enable();
                Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                // Requests 300 seconds of discoverability so other devices can find this one and
                // reach AcceptThread.
                discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                startActivity(discoverableIntent);
            }
        }

        if (!ShareData.mAdapter.isEnabled()) //mBluetoothAdapter true 返回蓝牙是否已开启，否则返回false
            return; // the receiver calls this again once the adapter reports STATE_ON
        {
            ShareData.acceptThread=new AcceptThread(); //启动被动链接线程，等待被主动连接
            // Daemon so the listening thread never keeps the process alive on its own.
            ShareData.acceptThread.setDaemon(true);
            ShareData.acceptThread.start();
            ShareData.mAdapter.startDiscovery(); //寻找蓝牙服务器列表
        }
    }

    public static void stopBlueTooth() //关闭蓝牙
    {

        // Resets all connection flags first so the UI shows neither success nor failure after the
        // switch is turned off.
        ShareData.enterAcceptConnected = false;
        ShareData.isBtSwitchOn = false;
        ShareData.connectFailed=false;

        if (ShareData.mAdapter == null) //此设备无蓝牙：startBlueTooth started nothing
            return;
        if (ShareData.mAdapter.isDiscovering()) {

            ShareData.mAdapter.cancelDiscovery();
        }
        // acceptThread is missing while the adapter has not yet come on; closing its server
        // socket makes accept() throw and the thread exit.
        if (ShareData.acceptThread != null)
            ShareData.acceptThread.cancel();

        System.out.println("3");
        // A ConnectedThread, outgoing or accepted, sets enterConnectedThread in run(); both
        // links are closed, and forgotten so that the send button finds none.
        if (ShareData.enterConnectedThread) {
            if (ShareData.connectedThread != null)
                ShareData.connectedThread.cancel();
            if (ShareData.acceptConnectedThread != null)
                ShareData.acceptConnectedThread.cancel();
            ShareData.connectedThread = null;
            ShareData.acceptConnectedThread = null;
            ShareData.enterConnectedThread = false;
        }
        System.out.println("4");
        ShareData.arrayAdapter.clear();
        System.out.println("5");
        ShareData.mAdapter.disable();
        System.out.println("6");
        ShareData.bTConnectText.setText("准备连接");
    }
    /**
     * Outgoing client side: opens an RFCOMM socket to the chosen device using the shared UUID.
     */
    protected class ConnectThread extends Thread {  //连接
        private BluetoothSocket mmSocket;
        private BluetoothDevice mmDevice;

        public ConnectThread(BluetoothDevice mmDevice) {
            BluetoothSocket tmp = null;
            this.mmDevice = mmDevice;

            try {
                // If creation fails mmSocket stays null and run() ends at once; the timeout then
                // reports the failure.
                tmp = mmDevice.createRfcommSocketToServiceRecord(ShareData.myUuid);
            } catch (IOException e) {
                System.out.println("tmpIOException");
            }
            mmSocket = tmp;
        }

        public void run() {
            ShareData.enterConnectThread=true;
            // Discovery is cancelled before connect because an ongoing scan slows the RFCOMM
            // connection.
            ShareData.mAdapter.cancelDiscovery();
            if (mmSocket == null)
                return;
            try {
                System.out.println("connectING");
                mmSocket.connect(); //连接向被动连接ACCEPT请求
                System.out.println("connect");
                // On success the socket is handed to a ConnectedThread, which posts
                // MSG_ENTER_CONNECTED; failure only closes the socket and leaves the timeout to
                // report it.
                ShareData.connectedThread=new ConnectedThread(mmSocket);
                ShareData.connectedThread.start(); //连接成功开始收发线程
            } catch (IOException connectException) {
                try {
                    mmSocket.close();
                    System.out.println("connect Exception");
                } catch (IOException closeException) {

                }
                return;
            }
        }

        public void cancel() {
            try {
                System.out.println("mmSocket.close() enter");
                mmSocket.close();
                System.out.println("mmSocket.close()");
            } catch (IOException e) {
                System.out.println("IOExceptionmmSocket.close()");
            }
        }
    }
    /**
     * Incoming server side: waits for one peer on the shared UUID, then stops listening.
     */
    protected class AcceptThread extends Thread {  //被动连接
        // The local server socket
        private final BluetoothServerSocket mmServerSocket;
        BluetoothSocket socket = null;

        public AcceptThread() {
            // Use a temporary object that is later assigned to mmServerSocket,
            // because mmServerSocket is final
            BluetoothServerSocket tmp = null;
            try {
                // myUuid is the app's UUID, also used by the client code
                tmp = ShareData.mAdapter.listenUsingRfcommWithServiceRecord("AWA", ShareData.myUuid); //蓝牙名字 前面没用
            } catch (IOException e) {
            }
            mmServerSocket = tmp;

        }

        public void run() {
            // Keep listening until exception occurs or a socket is returned; with no server socket
            // (listening failed) there is nothing to listen on.
            while (mmServerSocket != null) {
                try {
                    // Blocks until a peer connects or the server socket is closed; closing ends
                    // the loop via the IOException.
                    socket = mmServerSocket.accept();
                    ShareData.msgAccept=new Message();
                    ShareData.msgAccept.what=MSG_ACCEPT;
                    ShareData.myhandler.sendMessage(ShareData.msgAccept);
                } catch (IOException e) {
                    break;
                }
                // If a connection was accepted
                if (socket != null) {
                    // Do work to manage the connection (in a separate thread)
                    ShareData.acceptConnectedThread=new ConnectedThread(socket);
                    ShareData.acceptConnectedThread.start();
                    try {
                        // The server socket is closed after the first connection, so only one
                        // incoming peer is served.
                        mmServerSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * Will cancel the listening socket, and cause the thread to finish
         */
        public void cancel() {
            try {

                if (mmServerSocket != null)
                    mmServerSocket.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Owns an open socket: reads incoming data into the shared buffer and writes outgoing bytes.
     */
    protected class ConnectedThread extends Thread {  //收发
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() {
            ShareData.enterConnectedThread=true;
            ShareData.msgEnterConnected=new Message();
            ShareData.msgEnterConnected.what=MSG_ENTER_CONNECTED;
            ShareData.myhandler.sendMessage(ShareData.msgEnterConnected);


            while (true) {
                try {
                    // Returns the count of bytes read, or -1 at end of stream; the shared buffer
                    // and count are overwritten on each read, so the message carries a copy.
                    ShareData.bytes = mmInStream.read(ShareData.buffer);
                    Message tmpMsg=new Message();
                    tmpMsg.what=4;
                    tmpMsg.obj=java.util.Arrays.copyOf(ShareData.buffer, Math.max(ShareData.bytes, 0));
                    ShareData.myhandler.sendMessage(tmpMsg);
                    for(int loop=0;loop< ShareData.bytes;loop++)
                    {
                        System.out.println(""+(int)ShareData.buffer[loop]);
                    }
                } catch (IOException e) {
                    // A read error, including one from cancel() closing the streams, ends the
                    // thread.
                    break;
                }
            }
        }

        public void write(byte[] bytes) {
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) {
                System.out.println("BT WRITE ERROR");
            }
        }

        public void cancel() {
            try {
                mmInStream.close();
                mmOutStream.close();
                mmSocket.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        if(id==PROCESS_DIALOG)
        {
            ShareData.pd=new ProgressDialog(this);
            // Max 5 matches the five one-second ticks before timeout.
            ShareData.pd.setMax(5);
            ShareData.pd.setTitle("蓝牙连接");
            ShareData.pd.setMessage("蓝牙请求连接中");
            ShareData.pd.setCancelable(false);
            ShareData.pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ShareData.pd.setIndeterminate(false);
        }
        // For any other id this returns whatever dialog pd already holds, possibly null.
        return ShareData.pd;
    }

    @Override
    public void onPrepareDialog(final int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // A new Timer on every preparation; the old one is cancelled only by the handler after
        // five ticks.
        ShareData.timer=new Timer();

        if(id==PROCESS_DIALOG)
        {
            // Resets progress to zero each time the dialog is shown again.
            ShareData.pd.incrementProgressBy(-ShareData.pd.getProgress());

            long delay=1000;
            long period=1000;
            ShareData.timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            Message message=new Message();
                            message.what=MSG_TIMER_1S;
                            ShareData.myhandler.sendMessage(message);
                        }
                    }, delay,period);
        }
    }
}
