/*
 * Robolectric tests drive the Bluetooth screen through Robolectric's shadow adapter, devices and
 * sockets, opening it from the main screen's menu while the main screen listens to a tone. Before
 * each test the static ShareData fields are put back to their starting values, so flags and
 * threads from one test do not reach the next. The toggle button enables the adapter and starts
 * discovery, an ACTION_FOUND broadcast adds a device to the list, and a click on the list item
 * connects. Bytes fed into a shadow socket's input show up in haveDataText, and the send button
 * writes to the socket's output sink.
 */
package awa.viva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;

/** Job 8: the Bluetooth screen, on the host's Bluetooth stand-in, from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private ActivityController<MainActivity> main;
    private ActivityController<BlueToothActivity> bluetooth;

    @Before
    public void open() {
        ShareData.mAdapter = BluetoothAdapter.getDefaultAdapter(); // as a new process finds it
        ShareData.enterConnectedThread = false;
        ShareData.enterAcceptConnected = false;
        ShareData.isBtSwitchOn = false;
        ShareData.connectFailed = false;
        ShareData.connectedThread = null;
        ShareData.acceptConnectedThread = null;
        main = Screens.startListening();
        // Screens.open fails the test unless the menu entry started BlueToothActivity.
        bluetooth = Screens.open(main.get(), R.id.menu_bluetooth, BlueToothActivity.class);
    }

    @After
    public void close() {
        // The Bluetooth screen goes first, the reverse of the order the two were opened.
        bluetooth.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private String status() {
        return ((TextView) bluetooth.get().findViewById(R.id.blueToothconnect)).getText().toString();
    }

    /**
     * Shared first steps of the connect tests: returns the one discovered device, which is item 0
     * of the list that later clicks use.
     */
    private BluetoothDevice discover() throws Exception {
        bluetooth.get().findViewById(R.id.toggleButton1).performClick();
        assertTrue(ShareData.mAdapter.isEnabled());
        assertTrue(ShareData.mAdapter.isDiscovering());
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("meter");
        bluetooth.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The broadcast reaches the screen's receiver through the main looper, so time must pass
        // before the list shows the device.
        Screens.run(bluetooth.get(), 100);
        ListView list = bluetooth.get().findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        return device;
    }

    /** The remote device sends bytes. */
    private static void feed(BluetoothSocket socket, byte[] bytes) throws java.io.IOException {
        // Whatever is written to the feeder comes out of the socket's input stream on the app's
        // side; the flush hands the bytes over at once.
        shadowOf(socket).getInputStreamFeeder().write(bytes);
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    @Test
    public void discoversConnectsReceivesAndSends() throws Exception {
        BluetoothDevice device = discover();
        // Uses the same UUID the screen connects with, so the test holds the socket the screen
        // will read and write.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ShareData.myUuid); // the host's one socket
        shadowOf((ListView) bluetooth.get().findViewById(R.id.deviceList)).performItemClick(0);
        Screens.run(bluetooth.get(), 6000); // the progress dialog's five ticks
        assertEquals("连接成功", status());
        // The progress dialog is closed once the link is up.
        assertFalse(ShareData.pd.isShowing());

        feed(socket, new byte[] { 1, 23, -4 });
        Screens.run(bluetooth.get(), 300);
        // One read is shown as each byte's signed decimal value run together with no separator: 1,
        // 23 and -4 give "123-4".
        assertEquals("123-4", ((TextView) bluetooth.get().findViewById(R.id.haveDataText)).getText().toString());

        bluetooth.get().findViewById(R.id.inputDataButton).performClick();
        byte[] sent = new byte[20];
        // readFully blocks until all 20 bytes have reached the sink, so the check sees the whole
        // of the first write.
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
        assertArrayEquals(new byte[] { 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83 }, sent);
        // The button's timer goes on writing: its writes wait while nobody reads the device's end.
    }

    @Test
    public void switchingOffResetsTheScreen() throws Exception {
        discover();
        // A second click switches the adapter off, stops discovery and empties the found list.
        bluetooth.get().findViewById(R.id.toggleButton1).performClick();
        assertEquals("准备连接", status());
        assertFalse(ShareData.mAdapter.isEnabled());
        assertFalse(ShareData.mAdapter.isDiscovering());
        assertEquals(0, ((ListView) bluetooth.get().findViewById(R.id.deviceList)).getAdapter().getCount());
    }

    @Test
    public void acceptsAnIncomingConnection() throws Exception {
        bluetooth.get().findViewById(R.id.toggleButton1).performClick();
        // Switching on starts ShareData.acceptThread; its private listening socket is read by
        // reflection.
        Object server = Screens.field(ShareData.acceptThread, "mmServerSocket");
        // deviceConnected lets the pending accept return and gives the test the remote end of the
        // new link.
        BluetoothSocket socket = shadowOf((android.bluetooth.BluetoothServerSocket) server)
                .deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        Screens.run(bluetooth.get(), 500);
        assertEquals("连接成功", status());
        TextView data = bluetooth.get().findViewById(R.id.haveDataText);
        feed(socket, new byte[] { 1, 2, 3 });
        Thread.sleep(300);
        feed(socket, new byte[] { 7 }); // read before the screen shows the first read
        Thread.sleep(300);
        // The second read arrived before the main thread showed the first, so the looper is
        // stepped one task at a time until the first text appears; each read then replaces the
        // text rather than adding to it, "123" and then "7".
        while (data.getText().length() == 0)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("123", data.getText().toString());
        Screens.run(bluetooth.get(), 300);
        assertEquals("7", data.getText().toString());

        bluetooth.get().findViewById(R.id.inputDataButton).performClick(); // sends on the accepted link
        Screens.run(bluetooth.get(), 300);
        // At least one 20-byte write reached the sink; the timer may have added more.
        assertTrue(shadowOf(socket).getOutputStreamSink().available() >= 20);
        bluetooth.get().findViewById(R.id.toggleButton1).performClick();
        // Switching off changes the status away from the linked text for an accepted link too.
        assertEquals("准备连接", status());
    }

    @Test
    public void aConnectionThatDoesNotComeFails() throws Exception {
        BluetoothDevice device = discover();
        shadowOf(device.createRfcommSocketToServiceRecord(ShareData.myUuid)).blockConnect();
        shadowOf((ListView) bluetooth.get().findViewById(R.id.deviceList)).performItemClick(0);
        // With connect blocked the progress dialog is still up after 4 s; by 6 s the screen gives
        // up, shows its failure text and empties the list.
        Screens.run(bluetooth.get(), 4000);
        assertTrue(ShareData.pd.isShowing());
        Screens.run(bluetooth.get(), 2000);
        assertEquals("连接失败", status());
        assertEquals(0, ((ListView) bluetooth.get().findViewById(R.id.deviceList)).getAdapter().getCount());
    }

    @Test
    public void withoutAnAdapterItSaysSo() throws Exception {
        ShareData.mAdapter = null;
        // With no adapter the click shows a toast instead of enabling anything.
        bluetooth.get().findViewById(R.id.toggleButton1).performClick();
        Screens.run(bluetooth.get(), 100);
        assertEquals("此设备无蓝牙设备", ShadowToast.getTextOfLatestToast());
        bluetooth.get().findViewById(R.id.toggleButton1).performClick(); // off again: nothing to stop
        // After both clicks the switch flag stays false.
        assertFalse(ShareData.isBtSwitchOn);
    }
}
