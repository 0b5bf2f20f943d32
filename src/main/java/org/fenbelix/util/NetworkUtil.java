package org.fenbelix.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Tells this device's own network address.
 */
public class NetworkUtil {

	/**
	 * @param useIPv4 true for the first IPv4 address, false for the first IPv6 one
	 * @return the first address of that kind that is not a loopback one, or "" when none
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (addr.isLoopbackAddress() || (addr instanceof Inet4Address) != useIPv4)
						continue;
					String host = addr.getHostAddress();
					// An IPv6 address loses its zone suffix, e.g. "%wlan0"
					int zone = host.indexOf('%');
					return zone < 0 ? host : host.substring(0, zone);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
