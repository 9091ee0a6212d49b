/*
 * Carries a mobile-number registration request, including a verification code and user id, and
 * turns it into a UTF-8 form-encoded body via toFormString. The five main fields are always
 * written in a fixed order, with the optional device ids after them. An encoding failure yields a
 * shorter unencoded body instead of an exception.
 */
package cn.galsavo.core.common.bean;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 用户注册请求参数对象
 */
public class RegistBean {

	private String mobile;
	private String password;
	private String app_no;
	private String ver_code;
	private String user_id;
	private String device_id1;
	private String device_id2;
	private String device_id3;
	private String device_id4;
	private String device_id5;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getApp_no() {
		return app_no;
	}

	public void setApp_no(String app_no) {
		this.app_no = app_no;
	}

	public String getVer_code() {
		return ver_code;
	}

	public void setVer_code(String ver_code) {
		this.ver_code = ver_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDevice_id1() {
		return device_id1;
	}

	public void setDevice_id1(String device_id1) {
		this.device_id1 = device_id1;
	}

	public String getDevice_id2() {
		return device_id2;
	}

	public void setDevice_id2(String device_id2) {
		this.device_id2 = device_id2;
	}

	public String getDevice_id3() {
		return device_id3;
	}

	public void setDevice_id3(String device_id3) {
		this.device_id3 = device_id3;
	}

	public String getDevice_id4() {
		return device_id4;
	}

	public void setDevice_id4(String device_id4) {
		this.device_id4 = device_id4;
	}

	public String getDevice_id5() {
		return device_id5;
	}

	public void setDevice_id5(String device_id5) {
		this.device_id5 = device_id5;
	}

	/**
	 * 将对象转换为Form方式参数
	 */
	public StringBuffer toFormString() {
		StringBuffer sb;
		try {
			sb = new StringBuffer();
			sb.append("mobile").append("=").append(URLEncoder.encode(mobile, "utf-8")).append("&");
			sb.append("password").append("=").append(URLEncoder.encode(password, "utf-8")).append("&");
			// app_no and ver_code get + "" before encoding, so a null becomes the text "null".
			// mobile, password and user_id are encoded directly, and a null there throws into the
			// catch block. Example: with ver_code null and the rest set, the body contains
			// "&ver_code=null&user_id=...".
			sb.append("app_no").append("=").append(URLEncoder.encode(app_no + "", "utf-8")).append("&");
			sb.append("ver_code").append("=").append(URLEncoder.encode(ver_code + "", "utf-8")).append("&");
			sb.append("user_id").append("=").append(URLEncoder.encode(user_id, "utf-8"));
			// Optional device ids are added only when non-empty. Each carries its own leading
			// ampersand because user_id is written last without a trailing one.
			if (!TextUtils.isEmpty(device_id1)) {
				sb.append("&device_id1").append("=").append(device_id1);
			}
			if (!TextUtils.isEmpty(device_id2)) {
				sb.append("&device_id2").append("=").append(device_id2);
			}
			if (!TextUtils.isEmpty(device_id3)) {
				sb.append("&device_id3").append("=").append(device_id3);
			}
			if (!TextUtils.isEmpty(device_id4)) {
				sb.append("&device_id4").append("=").append(device_id4);
			}
			if (!TextUtils.isEmpty(device_id5)) {
				sb.append("&device_id5").append("=").append(device_id5);
			}
		} catch (Exception e) {
			// The fallback writes all five main fields exactly as stored, without encoding, and
			// adds no device ids.
			sb = new StringBuffer("mobile=" + mobile + "&password=" + password + "&app_no=" + app_no + "&ver_code=" + ver_code + "&user_id=" + user_id);
		}
		return sb;
	}
}
