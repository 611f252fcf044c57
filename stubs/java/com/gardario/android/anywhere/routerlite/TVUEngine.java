package com.gardario.android.anywhere.routerlite;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import vpn.router.lite.engine.support.log.LogUtil;

/**
 * Stand-in for the native FEC engine of the VPN tunnel (not served). It keeps what it is told
 * (remote peer, local address, maximum speed, the tunnel's fd) and sends nothing anywhere: while
 * started it holds a loopback UDP port of its own, the one nativeGetPort answers.
 */
public class TVUEngine {
    private static final String TAG = "TVUEngine";
    private static final TVUEngine instance = new TVUEngine();

    private String remotePeer;
    private String localAddress;
    private String maxSpeed;
    private int vpnFd = -1;
    private DatagramSocket localSocket;

    public static TVUEngine getInstance() {
        return instance;
    }

    public synchronized void setRemotePeer(String peer) {
        remotePeer = peer;
    }

    public synchronized String getRemotePeer() {
        return remotePeer;
    }

    public synchronized void setLocalAddress(String address) {
        localAddress = address;
    }

    public synchronized void setMaxSpeed(String speed) {
        maxSpeed = speed;
    }

    public synchronized void setVPNFd(int fd) {
        vpnFd = fd;
    }

    public synchronized int getVPNFd() {
        return vpnFd;
    }

    public synchronized void startVpnFec() {
        if (localSocket == null) {
            try {
                localSocket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            } catch (SocketException e) {
                LogUtil.log(TAG, "no local port: " + e);
            }
        }
        LogUtil.log(TAG, "start peer=" + remotePeer + " local=" + localAddress + " maxSpeed=" + maxSpeed + " fd=" + vpnFd);
    }

    public synchronized void stopVpnFec() {
        if (localSocket != null) {
            localSocket.close();
            localSocket = null;
        }
        LogUtil.log(TAG, "stop");
    }

    public synchronized int nativeGetPort() {
        return localSocket == null ? 0 : localSocket.getLocalPort();
    }
}
