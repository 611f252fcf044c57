package cn.renridex.voice;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's VPN: Robolectric's VpnService.Builder cannot parse address strings and
 * establishes nothing. This shadow records what is added and establishes a file descriptor (a
 * temporary file) as the tunnel. Register it with @Config(shadows = ShadowVpnServiceBuilder.class).
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** The builder that established last (each test starts its own service). */
    public static volatile ShadowVpnServiceBuilder lastEstablished;

    public final List<InetAddress> addresses = new ArrayList<>();
    public final List<InetAddress> routes = new ArrayList<>();
    public final List<Integer> routePrefixLengths = new ArrayList<>();
    public final List<InetAddress> dnsServers = new ArrayList<>();

    @RealObject
    private VpnService.Builder realBuilder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(parse(address));
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(parse(address));
        routePrefixLengths.add(prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(parse(address));
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tunnel = File.createTempFile("vpn-tunnel", null);
        tunnel.deleteOnExit();
        lastEstablished = this;
        return ParcelFileDescriptor.open(tunnel,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    /** Whether one of the recorded IPv4 routes covers the address. */
    public boolean routes(String address) {
        int ip = toInt(parse(address));
        for (int i = 0; i < routes.size(); i++) {
            int shift = 32 - routePrefixLengths.get(i);
            if (shift == 32 || ((toInt(routes.get(i)) ^ ip) >>> shift) == 0) return true;
        }
        return false;
    }

    private static int toInt(InetAddress address) {
        byte[] b = address.getAddress();
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | b[3] & 0xff;
    }

    /** Numeric addresses only: never a name lookup. */
    private static InetAddress parse(String address) {
        try {
            String[] parts = address.split("\\.");
            byte[] bytes = new byte[4];
            for (int i = 0; i < 4; i++) bytes[i] = (byte) Integer.parseInt(parts[i]);
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException | RuntimeException e) {
            throw new IllegalArgumentException("not a numeric IPv4 address: " + address, e);
        }
    }
}
