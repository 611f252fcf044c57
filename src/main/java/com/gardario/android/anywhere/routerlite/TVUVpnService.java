/*
 * Android VPN service that builds a TUN interface routing all IPv4 traffic except the peer. It
 * passes the interface's descriptor to TVUEngine and starts the engine's VPN processing and a
 * KeepAliveTask. A stop receiver runs on its own HandlerThread. Start and stop are announced by
 * broadcast. closeService tears the tunnel down and stops the service, and onDestroy then
 * unregisters the receiver and sends the stop broadcast. Revocation by the system goes through
 * onRevoke, which flags it so the stop broadcast can report it.
 */
package com.gardario.android.anywhere.routerlite;

import vpn.router.lite.engine.support.KeepAliveTask;
import vpn.router.lite.engine.support.NetWorkUtil;
import vpn.router.lite.engine.support.VpnStopReceiver;
import vpn.router.lite.engine.support.log.LogUtil;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;

public class TVUVpnService extends VpnService {
    public static final String TAG = TVUVpnService.class.getSimpleName();
    /**
     * Static, so other components can check it: set true on each accepted start and false in
     * onDestroy.
     */
    public static boolean running;
    public String domain = "";
    public String port = "";
    public ParcelFileDescriptor vpnInterface;
    public BroadcastReceiver stopReceiver;
    public HandlerThread broadcastThread;
    public Handler broadcastHandler;
    public FileChannel vpnChannel;
    public boolean revokedBySystem = false;
    public KeepAliveTask keepAliveTask = null;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service can get a null intent, so such a restart is refused and the
        // service stops itself.
        if (intent == null || intent.getComponent() == null) {
            Toast.makeText(this, getResources().getString(R.string.err_start_in_application), Toast.LENGTH_SHORT).show();
            stopSelf();
            return START_NOT_STICKY;
        }

        domain = intent.getStringExtra("domain");
        port = intent.getStringExtra("port");
        running = true;

        // The receiver and its thread are created once, so repeated start commands never register
        // the receiver twice.
        if (stopReceiver == null) {
            if (broadcastThread == null) {
                broadcastThread = new HandlerThread("vpn service broadcast scheduler");
                broadcastThread.start();
                broadcastHandler = new Handler(broadcastThread.getLooper());
            }

            if (stopReceiver == null) {
                stopReceiver = new VpnStopReceiver(this);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("TVU_VPN_ACTION_REQUEST_STOP");
            // Stop requests are handled on broadcastThread, not the main thread.
            registerReceiver(stopReceiver, filter, null, this.broadcastHandler);
        }

        // The tunnel is built only once; a later start command only updates domain and port.
        if(vpnInterface == null) {
            //setup Vpn link
            LogUtil.log(TAG, "setupVpn ");
            Builder builder = new VpnService.Builder()
                    .addDnsServer("8.8.8.8")
                    .addDnsServer("223.5.5.5")
                    .allowFamily(OsConstants.AF_INET)
                    .setMtu(1400)
                    .addAddress("10.10.10.10", 32)
                    .setSession("TVUVpnService")
                    .setBlocking(false);

            // Peer address as an int, parsed directly or resolved from the host name (-1 if unresolved)
            int ipInt;
            if (NetWorkUtil.isIpAddress(domain)) {
                int[] parts = new int[4];
                int firstDot = domain.indexOf(".");
                int secondDot = domain.indexOf(".", firstDot + 1);
                int thirdDot = domain.indexOf(".", secondDot + 1);
                parts[0] = Integer.parseInt(domain.substring(0, firstDot));
                parts[1] = Integer.parseInt(domain.substring(firstDot + 1, secondDot));
                parts[2] = Integer.parseInt(domain.substring(secondDot + 1, thirdDot));
                parts[3] = Integer.parseInt(domain.substring(thirdDot + 1));
                ipInt = (parts[0] << 24) + (parts[1] << 16) + (parts[2] << 8) + parts[3];
            } else {
                LogUtil.log("NetWorkUtil", "domain = " + domain);
                ipInt = -1;
                try {
                    byte[] address = InetAddress.getByName(domain).getAddress();
                    // Each byte is masked with 0xff because Java bytes are signed.
                    ipInt = (address[0] & 0xff) << 24 | (address[1] & 0xff) << 16
                            | (address[2] & 0xff) << 8 | address[3] & 0xff;
                    LogUtil.log("NetWorkUtil", "addr = " + ipInt);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            String ipStr = NetWorkUtil.intToIp(ipInt);
            LogUtil.log("NetWorkUtil", "source address = " + ipStr + " , binary = " + Integer.toBinaryString(ipInt));

            // Route every address except the peer itself: one sibling prefix per mask length
            for (int netmaskLength = 32, netmaskIntBase = 1, ipIntBase = 1; netmaskLength > 0; netmaskLength--) {
                if (32 - netmaskLength > 1) {
                    netmaskIntBase <<= 1;
                }

                if (32 - netmaskLength > 0) {
                    ipIntBase <<= 1;
                    ipInt &= ~netmaskIntBase;
                }

                ipInt ^= ipIntBase;
                LogUtil.log("NetWorkUtil", "address = " + Integer.toBinaryString(ipInt) + " / " + netmaskLength);

                if (builder != null) {
                    builder.addRoute(NetWorkUtil.intToIp(ipInt), netmaskLength);
                }
            }

            String gateway = "1122334455667788@" + domain + ":" + port;
            TVUEngine.getInstance().setRemotePeer(gateway);

            vpnInterface = builder.establish();
            // The write channel is closed in closeService before the interface itself.
            vpnChannel = new FileOutputStream(vpnInterface.getFileDescriptor()).getChannel();
            TVUEngine.getInstance().setLocalAddress("10.10.10.10");

            // The long literal avoids int overflow: 9999 * 1000 * 1000 is 9999000000, passed as
            // that string.
            TVUEngine.getInstance().setMaxSpeed("" + (9999 * 1000 * 1000L));
            TVUEngine.getInstance().setVPNFd(vpnInterface.getFd());
            TVUEngine.getInstance().startVpnFec();
            if (keepAliveTask == null) {
                keepAliveTask = new KeepAliveTask(this);
                keepAliveTask.start();
            }

            revokedBySystem = false;
            // ACTION_VIEW is replaced at once by setAction; the broadcast carries the engine's
            // port.
            Intent started = new Intent(Intent.ACTION_VIEW);
            started.setAction("TVU_VPN_ACTION_START");
            started.putExtra("port", TVUEngine.getInstance().nativeGetPort());
            sendBroadcast(started);

            LogUtil.log(TAG, "setupVpn done ");
        }

        return START_STICKY;
    }

    @Override
    public void onRevoke() {
        LogUtil.log(TAG, "onRevoke");
        // Set before closing, so the stop broadcast in onDestroy reports a system revoke.
        revokedBySystem = true;
        closeService();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        LogUtil.log(TAG, "onDestroy");
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
            stopReceiver = null;
            try {
                if (broadcastThread != null) {
                    // quitSafely lets queued messages finish, and join waits for the thread to end
                    // before the references are dropped.
                    broadcastThread.quitSafely();
                    broadcastThread.join();
                    broadcastThread = null;
                    broadcastHandler = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        running = false;
        Intent intent = new Intent("TVU_VPN_ACTION_STOP");
        // revokedBySystem is false unless onRevoke ran.
        intent.putExtra("systemRevoke", revokedBySystem);
        sendBroadcast(intent);
        super.onDestroy();
    }

    public void closeService() {
        LogUtil.log(TAG, "close service");
        try {
            // The engine drops the descriptor before it is closed below.
            TVUEngine.getInstance().setVPNFd(-1);
            if(vpnChannel != null) {
                vpnChannel.close();
                vpnChannel = null;
            }

            if (vpnInterface != null) {
                vpnInterface.close();
                vpnInterface = null;
            }

            if(keepAliveTask != null){
                keepAliveTask.stop(true);
                keepAliveTask = null;
            }
            TVUEngine.getInstance().stopVpnFec();
        } catch (IOException e) {
            // If a close fails, the steps after it are skipped, but stopSelf still runs.
            e.printStackTrace();
        }
        // Stopping the service leads to onDestroy.
        stopSelf();
    }

}
