/*
 * Runs TVUVpnService through Robolectric's service controller with a shadow VpnService.Builder
 * that records the tunnel it establishes. It checks the routes added, what is handed to the
 * TVUEngine singleton, and the broadcasts sent on start and stop. Stopping is driven three ways: a
 * TVU_VPN_ACTION_REQUEST_STOP broadcast, onRevoke, and a start with a null intent. The
 * systemRevoke extra of the stop broadcast tells a revoke from a requested stop.
 */
package com.gardario.android.anywhere.routerlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.renridex.voice.ShadowVpnServiceBuilder;

/** the tunnel routes everything but its peer, and stops on request, revoke or a bare restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnServiceBuilder.class)
public class TVUVpnServiceTest {
    /**
     * The test application, which records every broadcast the service sends.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The intent carries the peer as string extras "domain" and "port"; create then startCommand
     * with flags 0 and start id 1 brings the tunnel up.
     */
    private ServiceController<TVUVpnService> start() {
        Intent intent = new Intent(app, TVUVpnService.class)
                .putExtra("domain", "10.1.2.3").putExtra("port", "9100");
        ServiceController<TVUVpnService> controller = Robolectric.buildService(TVUVpnService.class, intent);
        controller.create().startCommand(0, 1);
        return controller;
    }

    /**
     * Walks the recorded broadcasts from newest to oldest, so a repeated action gives its latest
     * intent; null when none matches.
     */
    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        return null;
    }

    @Test
    public void routesAllButThePeerAndStopsOnRequest() throws Exception {
        ServiceController<TVUVpnService> controller = start();
        TVUVpnService service = controller.get();

        ShadowVpnServiceBuilder tunnel = ShadowVpnServiceBuilder.lastEstablished;
        assertEquals(32, tunnel.routes.size());
        assertFalse(tunnel.routes("10.1.2.3"));
        for (String address : new String[]{"10.1.2.2", "10.1.2.4", "10.1.3.3", "0.0.0.0", "127.0.0.1", "255.255.255.255"}) {
            assertTrue(address, tunnel.routes(address));
        }
        // The engine's peer ends with the intent's domain and port, and its VPN fd is the tunnel
        // interface's own.
        assertEquals("1122334455667788@10.1.2.3:9100", TVUEngine.getInstance().getRemotePeer());
        assertEquals(service.vpnInterface.getFd(), TVUEngine.getInstance().getVPNFd());
        Intent started = lastBroadcast("TVU_VPN_ACTION_START");
        assertNotNull(started);
        // The start broadcast carries the port that nativeGetPort returns.
        assertEquals(TVUEngine.getInstance().nativeGetPort(), started.getIntExtra("port", -1));

        // The service stops itself asynchronously after the broadcast, so the loop polls up to 100
        // times at 20 ms.
        app.sendBroadcast(new Intent("TVU_VPN_ACTION_REQUEST_STOP"));
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping resets the engine's fd to -1; destroy then clears running and sends a stop
        // broadcast with systemRevoke false.
        assertEquals(-1, TVUEngine.getInstance().getVPNFd());
        controller.destroy();
        assertFalse(TVUVpnService.running);
        assertFalse(lastBroadcast("TVU_VPN_ACTION_STOP").getBooleanExtra("systemRevoke", true));
    }

    @Test
    public void revokeIsReportedAsSystemRevoke() {
        ServiceController<TVUVpnService> controller = start();
        // onRevoke before destroy makes the stop broadcast carry systemRevoke true.
        controller.get().onRevoke();
        controller.destroy();
        assertTrue(lastBroadcast("TVU_VPN_ACTION_STOP").getBooleanExtra("systemRevoke", false));
    }

    @Test
    public void restartWithoutIntentStops() {
        // A start with no intent has no peer, so the service shows err_start_in_application and
        // stops itself; the toast is posted, hence the idle.
        ServiceController<TVUVpnService> controller = Robolectric.buildService(TVUVpnService.class, null);
        controller.create();
        controller.get().onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.err_start_in_application), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
