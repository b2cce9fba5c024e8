/*
 * Tests that the main screen publishes its levels over MQTT. Each test starts a mosquitto process
 * on a free port and a Paho subscriber that collects message payloads as strings; the app takes
 * broker address, port and measureID from saved settings and publishes to viva/<measureID>/level.
 * A port changed in the setup screen moves publishing to another broker, and with no broker the
 * measuring carries on. Teardown destroys the main screen and every broker process the test
 * started.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 10: the measured levels reach an MQTT broker (Debian's mosquitto) at the set address and port. */
@RunWith(RobolectricTestRunner.class)
public class MqttTest {
    private final List<Process> brokers = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        main.pause().stop().destroy();
        brokers.forEach(Process::destroy);
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket closes before the number is
     * returned, so the broker can bind it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private int broker() throws Exception {
        int port = freePort();
        // Uses /usr/sbin/mosquitto if present, else the name on the PATH; inheritIO sends the
        // broker's output to the test's console.
        brokers.add(new ProcessBuilder(new java.io.File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto", "-p", String.valueOf(port)).inheritIO().start());
        // The broker counts as ready once a TCP connect succeeds; 100 tries 50 ms apart allow
        // about 5 s.
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return port;
            } catch (java.io.IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("mosquitto did not start");
    }

    private static List<String> subscribe(int port, String topic) throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        MqttClient subscriber = new MqttClient("tcp://127.0.0.1:" + port, MqttClient.generateClientId(), new MemoryPersistence());
        subscriber.connect();
        // The callback runs on Paho's own thread, hence the thread-safe list.
        subscriber.subscribe(topic, (t, message) -> received.add(new String(message.getPayload())));
        return received;
    }

    private void waitFor(List<String> received) throws Exception {
        // Up to 25 runs of 200 ms, 5 s in all, with the main looper working so the app can
        // publish.
        for (int i = 0; i < 25 && received.isEmpty(); i++)
            Screens.run(main.get(), 200);
        assertFalse(received.isEmpty());
    }

    @Test
    public void levelsGoToTheSetBrokerAndFollowANewPort() throws Exception {
        int first = broker(), second = broker();
        Screens.saved("ipAddr", "127.0.0.1", "port", String.valueOf(first), "measureID", "meter-7");
        List<String> atFirst = subscribe(first, "viva/meter-7/level");
        main = Screens.startListening();
        waitFor(atFirst);
        Screens.run(main.get(), 1000);
        String last = atFirst.get(atFirst.size() - 1);
        // A 1 kHz tone of 3000 must read 77.8 or 77.9 dB on all three weightings, in the text form
        // A=..,C=..,Z=...
        assertTrue(last, last.matches("A=77\\.[89],C=77\\.[89],Z=77\\.[89]"));

        List<String> atSecond = subscribe(second, "viva/meter-7/level");
        PreferenceActivity setup = Screens.open(main.get(), R.id.menu_setup, setupActivity.class).get();
        EditTextPreference port = (EditTextPreference) setup.findPreference("port");
        Preference.OnPreferenceChangeListener listener = port.getOnPreferenceChangeListener();
        // The listener is called as the dialog would call it, then the text is stored as the
        // dialog does after acceptance.
        assertTrue(listener.onPreferenceChange(port, String.valueOf(second)));
        port.setText(String.valueOf(second));
        waitFor(atSecond);
        int before = atFirst.size();
        Screens.run(main.get(), 1000);
        // No message reached the first broker in a second after the switch, so the app left it.
        assertEquals(before, atFirst.size());
    }

    @Test
    public void withoutABrokerTheAppKeepsMeasuring() throws Exception {
        // Nothing listens on a port that was free a moment ago.
        Screens.saved("ipAddr", "127.0.0.1", "port", String.valueOf(freePort()));
        main = Screens.startListening();
        Screens.run(main.get(), 2000);
        assertFalse(MainActivity.myMQTT.isConnected());
        assertEquals("66666666666666", MainActivity.serverMeasureID); // the settings' default, as text
        // The level display still reads the tone though the connection failed.
        assertEquals("Z 77.9 dB", ((TextView) main.get().findViewById(R.id.levelZText)).getText().toString());
    }
}
