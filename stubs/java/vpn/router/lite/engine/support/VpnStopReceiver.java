package vpn.router.lite.engine.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gardario.android.anywhere.routerlite.TVUVpnService;

/**
 * Stand-in for the VPN router library's stop receiver (not served): a stop request closes the
 * service.
 */
public class VpnStopReceiver extends BroadcastReceiver {
    private final TVUVpnService service;

    public VpnStopReceiver(TVUVpnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("TVU_VPN_ACTION_REQUEST_STOP".equals(intent.getAction())) {
            service.closeService();
        }
    }
}
