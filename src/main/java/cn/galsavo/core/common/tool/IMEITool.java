/*
 * Reads device identifiers and returns their MD5 hex digests, turning any unavailable or failing
 * read into an empty string instead of an exception. IMEI reads go through TelephonyManager and
 * need the phone-state permission that getPermissions requests. The OAID is only read back from
 * shared preferences, so something else must have stored it there first.
 */
package cn.galsavo.core.common.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * 设备标识：IMEI、AndroidId 均以 MD5 上报，设备拒绝时为空字符串
 */
public class IMEITool {

	private static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE };

	public static String getMD5IMEI1(Context context) {
		// Slot 0 is the first SIM slot; getMD5IMEI2 asks for slot 1.
		return md5(getImei(context, 0));
	}

	public static String getMD5IMEI2(Context context) {
		return md5(getImei(context, 1));
	}

	public static String getMD5AndroidId(Context context) {
		try {
			return md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 启动页保存的 OAID
	 */
	public static String getOAID(Context context) {
		return SharedPreferUtil.read(context, "oaid_key");
	}

	/**
	 * Returns false at the first permission not granted; an empty array returns true.
	 */
	public static boolean checkPermissions(Context context, String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 缺少读取设备信息的权限时申请
	 */
	public static void getPermissions(Activity activity) {
		if (!checkPermissions(activity, PERMISSIONS)) {
			// Request code 1; the user's answer arrives later in the activity's
			// onRequestPermissionsResult, not here.
			ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
		}
	}

	@SuppressWarnings({ "deprecation", "MissingPermission" })
	private static String getImei(Context context, int slot) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// From API 23 getDeviceId takes a slot index. Older versions expose a single id, so
			// slot 1 gives "" there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return tm.getDeviceId(slot);
			}
			return slot == 0 ? tm.getDeviceId() : "";
		} catch (Exception e) {
			return "";
		}
	}

	private static String md5(String value) {
		// A null or empty id short-circuits to "", so a missing identifier is not hashed.
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
				// digest; the & 0xff turns a negative byte such as -1 into "ff" instead of a
				// sign-extended value.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
