/*
 * Scans every network interface and formats each hardware address as upper-case hex pairs joined
 * by colons. It returns wlan0's address as soon as it is found; otherwise it returns the first
 * non-empty address seen, or "" when there is none or any exception occurs.
 */
package cn.galsavo.core.common.tool;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 读取设备 MAC 地址，优先 wlan0，没有时为空字符串
 */
public class MacTools {

	public static String getMacForAll(Context context) {
		String mac = "";
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				// Interfaces without a hardware address, such as loopback, are skipped.
				if (address == null || address.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : address) {
					if (sb.length() > 0) {
						sb.append(":");
					}
					sb.append(String.format("%02X", b & 0xff));
				}
				if ("wlan0".equals(ni.getName())) {
					return sb.toString();
				}
				if (mac.length() == 0) {
					mac = sb.toString();
				}
			}
		} catch (Exception e) {
		}
		return mac;
	}
}
