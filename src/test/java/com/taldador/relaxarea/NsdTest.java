/*
 * Drives MainActivity under Robolectric and checks the network service discovery wiring behind its
 * server and client buttons. The server test reads the registered port back out of the debug log
 * and opens a real loopback socket to it. The client test plays the role of the NSD system by
 * grabbing the listeners that ShadowNsdManager holds and calling them with hand-built service
 * records.
 */
package com.taldador.relaxarea;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;

import com.taldador.relaxarea.socketNSD.NsdHelper;
import com.taldador.relaxarea.socketNSD.clientNSD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NsdTest {

    /**
     * Builds, starts and resumes the activity, then drains the main looper so that work posted
     * during startup has run before a button is clicked.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void serverButtonRegistersItsSocketAndTakesConnections() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.start_btn_server).performClick();
        int port = 0;
        // Scans every debug-tag log line, so if registration is logged more than once the last
        // matching port wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("debug")) {
            if (item.msg.startsWith("NSD registered: " + NsdHelper.SERVICE_NAME + " on port ")) {
                // The port is the text after the final space, e.g. "NSD registered: <name> on port
                // 5000" gives 5000.
                port = Integer.parseInt(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
            }
        }
        // Port stays 0 when no registration line was logged, which fails here.
        assertTrue(port > 0);
        try (Socket socket = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            // Bounds the read so the test fails instead of hanging if the server never closes the
            // socket.
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            // The server accepts the connection, then closes it.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void clientButtonDiscoversAndResolvesTheService() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.start_btn_client).performClick();
        // Nothing has been resolved yet, so no service info is available.
        assertNull(new clientNSD().getServiceInfo());
        ShadowNsdManager nsd = Shadow.extract(activity.getSystemService(Context.NSD_SERVICE));
        // Takes the first discovery listener registered for the service type by the client button.
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners(NsdHelper.SERVICE_TYPE).get(0);

        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("RelaxArea (2)");
        found.setServiceType(NsdHelper.SERVICE_TYPE);
        discovery.onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("RelaxArea (2)");
        resolved.setServiceType(NsdHelper.SERVICE_TYPE);
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(4321);
        // Resolve listeners are keyed by the found record, so this reaches the listener the client
        // registered when handed that service.
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);

        // A fresh instance sees the resolved host and port, so the result is kept where every
        // clientNSD reads it.
        NsdServiceInfo info = new clientNSD().getServiceInfo();
        assertEquals("127.0.0.1", info.getHost().getHostAddress());
        assertEquals(4321, info.getPort());
    }
}
