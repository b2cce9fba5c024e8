/*
 * Checks the main screen's update menu item against a local HTTP server and against a port with no
 * listener, passing the update address through the awa.update.url system property. Each test
 * starts a listening main activity, sets the property, then calls check, which clicks the menu
 * item and waits for the app's answer. Teardown clears the property and destroys the activity, so
 * no test inherits another's address.
 */
package awa.viva;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Job 11: the update check from the main screen's menu, against the stand-in update server in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        main = Screens.startListening();
    }

    @After
    public void close() {
        System.clearProperty("awa.update.url");
        main.pause().stop().destroy();
    }

    private void check() throws Exception {
        shadowOf(main.get()).clickMenuItem(R.id.menu_update);
        // Stops at the first alert dialog or toast, or after 50 calls to Screens.run.
        for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == null && ShadowToast.shownToastCount() == 0; i++)
            Screens.run(main.get(), 100);
    }

    @Test
    public void offersTheNewerVersionAndOpensItsDownload() throws Exception {
        byte[] xml = Files.readAllBytes(Paths.get("stubs/AWAUpdate/AWAUpdate.xml"));
        // Port 0 lets the system pick a free loopback port, which the address in the property then
        // carries.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path is served, so the check must request AWAUpdate.xml under the base address
        // set below.
        server.createContext("/AWAUpdate/AWAUpdate.xml", exchange -> {
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("awa.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/AWAUpdate/");
            check();
        } finally {
            // Stopping in finally means a failing check never leaves the server bound.
            server.stop(0);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.1.7", shadowOf(dialog).getTitle().toString());
        assertEquals("Sample notes from the stand-in update server.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.run(main.get(), 50);
        Intent download = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The expected port is fixed and is not taken from the server's own port.
        assertEquals("http://127.0.0.1:5190/AWAUpdate/viva-1.1.7.apk", download.getDataString());
    }

    @Test
    public void noServerIsAFailure() throws Exception {
        int closed;
        // Binding port 0 and closing at once yields a port that now has no listener, so the app's
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("awa.update.url", "http://127.0.0.1:" + closed + "/AWAUpdate/");
        check();
        assertEquals("Update check failed (-2)", ShadowToast.getTextOfLatestToast());
    }
}
