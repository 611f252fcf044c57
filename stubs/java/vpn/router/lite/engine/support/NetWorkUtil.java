package vpn.router.lite.engine.support;

import java.util.regex.Pattern;

/**
 * Stand-in for the VPN router library's network helpers (not served): IPv4 text checks and
 * conversion.
 */
public class NetWorkUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    /** True for a dotted IPv4 address such as "10.1.2.3". */
    public static boolean isIpAddress(CharSequence text) {
        return text != null && IPV4.matcher(text).matches();
    }

    /** The dotted form of an IPv4 address held in an int, highest byte first. */
    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
    }
}
