/*
 * Drives WifiActivity's server and client over loopback sockets, then checks what reaches
 * MainActivity's static fifo and analyser view and what the client writes to storage. The WiFi
 * state is faked through Robolectric's ConnectivityManager shadow. Samples travel as four-byte
 * little-endian ints, and the server answers each read with a single byte, 11 in these tests.
 * Teardown always destroys the WiFi activity and destroys the main one only when a test started
 * it.
 */
package awa.viva;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Job 9: the WiFi screen's server feeds the analyser, its client saves what the target sends. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
    /**
     * Stays null in the test that builds WifiActivity alone.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<WifiActivity> wifi;

    @After
    public void close() {
        wifi.pause().stop().destroy();
        if (main != null)
            main.pause().stop().destroy();
    }

    /**
     * Takes the DetailedState of the same name, so only states that exist in both enums work, such
     * as CONNECTED and DISCONNECTED.
     */
    private void wifiState(NetworkInfo.State state) {
        ConnectivityManager connectivity = main.get().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * For example, ints(200, -5) gives eight bytes: C8 00 00 00 then FB FF FF FF.
     */
    private static byte[] ints(int... samples) {
        ByteBuffer bytes = ByteBuffer.allocate(4 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int sample : samples)
            bytes.putInt(sample);
        return bytes.array();
    }

    /**
     * Uses the same call that takes one sample below, so it empties whatever earlier tests left in
     * the shared fifo.
     */
    private static void drain() {
        while (MainActivity.fifo.fifoDeep() > 0)
            MainActivity.fifo.option(2, MainActivity.totalBuf, 0);
    }

    @Test
    public void serverFeedsTheAnalyserAndClientSavesWhatItReceives() throws Exception {
        Screens.saved("signalInput", "1");
        ShadowAudioRecord.setSource(PacedSource.tone(250, 3000, 48000)); // not read while WiFi is the input
        drain(); // before the analyser's thread starts: two readers at once break the Fifo's indexes
        main = Screens.startMain();
        wifiState(NetworkInfo.State.CONNECTED);
        // A backlog of 1 is enough because only the WiFi client connects here.
        ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Closing the socket after writing ends the stream, so the client can finish its file.
        new Thread(() -> {
            try (Socket peer = target.accept()) {
                peer.getOutputStream().write("samples from the target".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        wifi = Screens.open(main.get(), R.id.menu_wifi, WifiActivity.class);
        ((EditText) wifi.get().findViewById(R.id.targetIP)).setText("127.0.0.1");
        ((EditText) wifi.get().findViewById(R.id.targetPort)).setText(String.valueOf(target.getLocalPort()));
        wifi.get().findViewById(R.id.wifiSwitchButton).performClick();
        // Gives the client thread time to connect, read and save before the file is checked.
        Thread.sleep(500);
        File saved = new File(Environment.getExternalStorageDirectory(), "TEST.txt");
        assertEquals("samples from the target", new String(Files.readAllBytes(saved.toPath())));

        // 96000 samples at 48000 per second make two seconds of a 1000 Hz tone with amplitude
        // 3000.
        int[] tone = new int[96000];
        for (int i = 0; i < tone.length; i++)
            tone[i] = (int) Math.round(3000 * Math.sin(2 * Math.PI * 1000 * i / 48000));
        // 1024 is the port the WiFi server listens on.
        try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), 1024)) {
            OutputStream out = sender.getOutputStream();
            byte[] bytes = ints(tone);
            // 384000 bytes go out as 375 chunks of 1024 bytes, 256 samples each, and each chunk
            // waits for the server's one-byte reply before the next.
            for (int offset = 0; offset < bytes.length; offset += 1024) {
                out.write(bytes, offset, 1024);
                out.flush();
                sender.getInputStream().read(); // the server's answer to each read
            }
            // Polls up to 25 times until index 1 of the analyser's maximum reaches the tone's
            // 1000.
            for (int i = 0; i < 25 && MainActivity.myView.getMaxInData()[1] != 1000; i++)
                Screens.run(main.get(), 200);
        }
        assertEquals(1000, MainActivity.myView.getMaxInData()[1], 0);
        // Index 0 must lie within 0.5 of 77.9.
        assertEquals(77.9, MainActivity.myView.getMaxInData()[0], 0.5);
    }

    @Test
    public void samplesAreAssembledFromFourLittleEndianBytes() throws Exception {
        wifi = Robolectric.buildActivity(WifiActivity.class).setup();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket sender = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            drain();
            // Starts the connection thread directly on the accepted socket, without the switch
            // button or a main activity.
            wifi.get().new MyWifiConnected(server.accept()).start();
            byte[] bytes = ints(200, -5, 70000, Integer.MIN_VALUE);
            // Six bytes are all of 200 plus two bytes of -5, so the reader must carry a partial
            // sample over to the next read.
            sender.getOutputStream().write(bytes, 0, 6); // a sample split between two reads
            assertEquals(11, sender.getInputStream().read());
            // The remaining ten bytes complete -5 and carry 70000 and Integer.MIN_VALUE.
            sender.getOutputStream().write(bytes, 6, 10);
            assertEquals(11, sender.getInputStream().read());
            int[] received = new int[4];
            for (int i = 0; i < 4; i++)
                received[i] = MainActivity.fifo.option(2, MainActivity.totalBuf, 0);
            // 70000 needs more than 16 bits and MIN_VALUE sets only the top bit, so both check
            // every byte's place in the sample.
            assertArrayEquals(new int[] { 200, -5, 70000, Integer.MIN_VALUE }, received);
        }
    }

    @Test
    public void switchingOffClosesTheServerThatOnOpensAgain() throws Exception {
        Screens.saved("signalInput", "1");
        ShareData.myWifiClientThread = null; // as a new process finds it
        main = Screens.startMain();
        wifiState(NetworkInfo.State.CONNECTED);
        wifi = Screens.open(main.get(), R.id.menu_wifi, WifiActivity.class);
        File saved = new File(Environment.getExternalStorageDirectory(), "TEST.txt");
        saved.delete();
        // Creating a directory at the file's path makes saving fail.
        assertTrue(saved.mkdirs()); // the client has nowhere to save
        try (ServerSocket target = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            target.setSoTimeout(2000);
            // The first round switches on with no target address, the second with the local
            // target.
            for (boolean withTarget : new boolean[] { false, true }) {
                if (withTarget) {
                    ((EditText) wifi.get().findViewById(R.id.targetIP)).setText("127.0.0.1");
                    ((EditText) wifi.get().findViewById(R.id.targetPort)).setText(String.valueOf(target.getLocalPort()));
                }
                wifi.get().findViewById(R.id.wifiSwitchButton).performClick();
                // Getting the reply byte in the second round shows that switching off released
                // port 1024.
                try (Socket peer = new Socket(InetAddress.getLoopbackAddress(), 1024)) {
                    peer.setSoTimeout(2000);
                    peer.getOutputStream().write(ints(0));
                    assertEquals(11, peer.getInputStream().read()); // the server is listening
                }
                if (withTarget)
                    try (Socket client = target.accept()) {
                        client.setSoTimeout(2000);
                        // End of stream shows that the client closed its connection after it could
                        // not save.
                        assertEquals(-1, client.getInputStream().read()); // the client has disconnected
                    }
                wifi.get().findViewById(R.id.wifiSwitchButton).performClick(); // off, with or without a client
            }
        }
        // The directory is empty, so delete removes it.
        saved.delete();
    }

    @Test
    public void withoutWifiItSaysSo() {
        main = Screens.startMain();
        // With WiFi reported as disconnected, switching on must only show the toast checked below.
        wifiState(NetworkInfo.State.DISCONNECTED);
        wifi = Screens.open(main.get(), R.id.menu_wifi, WifiActivity.class);
        wifi.get().findViewById(R.id.wifiSwitchButton).performClick();
        assertEquals("WIFI未连接，请到系统设置建立连接", ShadowToast.getTextOfLatestToast());
    }
}
