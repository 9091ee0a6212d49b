/*
 * Builds every server endpoint by adding a fixed path to a base address read from a system
 * property on each call, so changing the property later redirects all later URLs. Most getters
 * return bare paths meant for form posts. appList, downUrl and sendTokenVerify also append query
 * strings, URL-encoding their String arguments.
 */
package cn.galsavo.core.common.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址，全部基于同一个服务器地址
 */
public class Config {

	/**
	 * 服务器地址的设置项：系统属性 panda.server 可改写，默认指向本机
	 */
	public static final String SERVER_PROPERTY = "panda.server";
	private static final String DEFAULT_SERVER = "http://localhost:18080";

	private static String getServer() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	private static String api(String path) {
		// Plain concatenation, so a base address that ends with "/" produces "//" before each
		// path.
		return getServer() + path;
	}

	// 查询参数编码，null 记为空
	private static String encode(Object value) {
		try {
			// Null becomes an empty value, so the URL shows "app_no=" rather than "app_no=null";
			// with UTF-8 encoding a space becomes "+".
			return value == null ? "" : URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this raw, unencoded fallback is only
			// reached if that encoder is missing.
			return String.valueOf(value);
		}
	}

	/* 用户 */
	public static String getApiLogin() {
		return api("/user/login");
	}

	public static String getApiVer() {
		return api("/user/registVer");
	}

	public static String getApiRegist() {
		return api("/user/regist");
	}

	public static String getApiRegistAccount() {
		return api("/user/registAccount");
	}

	public static String getApiReset2Ver() {
		return api("/user/resetVer");
	}

	public static String getApiReset2() {
		return api("/user/reset");
	}

	public static String getUserCenter() {
		return api("/user/center");
	}

	public static String getChangeNickname() {
		return api("/user/changeNickname");
	}

	public static String getRecordIdCard() {
		return api("/user/recordIdCard");
	}

	public static String rebindVer() {
		return api("/user/rebindVer");
	}

	public static String rebind() {
		return api("/user/rebind");
	}

	public static String unbindVer() {
		return api("/user/unbindVer");
	}

	public static String unbind() {
		return api("/user/unbind");
	}

	// 网页登录页面
	public static String getLogin() {
		return api("/web/login");
	}

	/* 应用 */
	public static String getInit() {
		return api("/app/init");
	}

	public static String getAppState() {
		return api("/app/state");
	}

	public static String bindSwitch() {
		return api("/app/bindSwitch");
	}

	public static String updateRoleInfo() {
		return api("/app/roleInfo");
	}

	/* 支付 */
	public static String getSubscribe() {
		return api("/pay/subscribe");
	}

	public static String getRechargeOrder() {
		return api("/pay/recharge");
	}

	public static String getExcharge() {
		return api("/pay/excharge");
	}

	public static String getStatus() {
		return api("/pay/status");
	}

	public static String getOrderStatements() {
		return api("/pay/statements");
	}

	/* 礼券 */
	public static String getListCoupons() {
		return api("/coupon/list");
	}

	public static String applyCoupon() {
		return api("/coupon/apply");
	}

	/* 游戏列表 */
	public static String appList(String appno, String userId, int size, int index) {
		// The two int arguments are appended as is; e.g. appList("a b", "7", 20, 1) ends with
		// "/game/list?app_no=a+b&user_id=7&page_size=20&page=1".
		return api("/game/list") + "?app_no=" + encode(appno) + "&user_id=" + encode(userId)
				+ "&page_size=" + size + "&page=" + index;
	}

	public static String downUrl(String appno, String userId, String channel_no, String gameId) {
		return api("/game/down") + "?app_no=" + encode(appno) + "&user_id=" + encode(userId)
				+ "&channel_no=" + encode(channel_no) + "&game_id=" + encode(gameId);
	}

	/* 渠道 */
	public static String getApiSendUserid() {
		return api("/fusion/sendUserId");
	}

	public static String sendTokenVerify(String app_no) {
		return api("/fusion/tokenVerify") + "?app_no=" + encode(app_no);
	}

	public static String checkPackage() {
		return api("/fusion/checkPackage");
	}

	public static String createPreOrder() {
		return api("/fusion/createPreOrder");
	}
}
