/*
 * Collects login credentials, a numeric login type and up to five device ids, and turns them into
 * a UTF-8 form-encoded body with toFormString. Fields are filled through setters first. The method
 * reads them once and returns a new StringBuffer that the caller can extend.
 */
package cn.galsavo.core.common.bean;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 用户登录请求参数对象
 */
public class LoginBean {

	private String mobile;
	private String password;
	/**
	 * login_type is a primitive, so an unset value is 0 and reaches the body as "login_type=0".
	 */
	private int login_type;
	private String app_no;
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

	public int getLogin_type() {
		return login_type;
	}

	public void setLogin_type(int login_type) {
		this.login_type = login_type;
	}

	public String getApp_no() {
		return app_no;
	}

	public void setApp_no(String app_no) {
		this.app_no = app_no;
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
			// mobile, password and app_no are encoded directly, so a null in any of them throws
			// and switches to the catch block. login_type can never be null, because it is turned
			// into a string with + "" first.
			sb.append("mobile").append("=").append(URLEncoder.encode(mobile, "utf-8")).append("&");
			sb.append("password").append("=").append(URLEncoder.encode(password, "utf-8")).append("&");
			sb.append("login_type").append("=").append(URLEncoder.encode(login_type + "", "utf-8")).append("&");
			sb.append("app_no").append("=").append(URLEncoder.encode(app_no, "utf-8"));
			// Device ids are appended only when TextUtils.isEmpty reports them non-null and
			// non-empty, and they are written without encoding. For example, ids "a" in slot 1 and
			// "c" in slot 3 add "&device_id1=a&device_id3=c".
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
			// The fallback body keeps the four main fields unencoded and leaves out all device
			// ids.
			sb = new StringBuffer("mobile=" + mobile + "&password=" + password + "&login_type=" + login_type + "&app_no=" + app_no);
		}
		return sb;
	}
}
