/*
 * Small helpers: reading the game number from the app's manifest meta-data, checking whether the
 * package named by WEIXIN_PACKAGE is installed, and building the key-sorted key=value string that
 * RSA signs.
 */
package cn.galsavo.core.common.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具
 */
public class Tools {

	// 清单 application 节点中保存游戏编号的 meta-data 名称
	public static final String APP_NO_KEY = "PANDA_APP_NO";
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	/**
	 * 读取清单中配置的游戏编号，没有配置时为空字符串
	 */
	public static String getAppNo(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object appNo = info.metaData == null ? null : info.metaData.get(APP_NO_KEY);
			// A numeric meta-data value comes back as a number, and String.valueOf turns it into
			// text such as "1001"; a missing key or missing metaData gives "".
			return appNo == null ? "" : String.valueOf(appNo);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 是否安装了微信
	 */
	public static boolean isWeixinAvilible(Context context) {
		try {
			// Flags 0 is enough because only the existence of the package matters;
			// NameNotFoundException means it is not installed.
			context.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 按键名排序，拼成 key=value&key=value
	 */
	public static StringBuffer sort(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		// TreeMap sorts keys in case-sensitive String order, so "B" comes before "a". Values are
		// not encoded and a null value prints as "null"; an empty map gives an empty buffer.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb;
	}
}
