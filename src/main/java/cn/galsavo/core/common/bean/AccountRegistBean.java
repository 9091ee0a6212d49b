/*
 * Holds the fields of an account registration request and turns them into a UTF-8 form-encoded
 * body through toFormString. The setters only store values, so every field must be set before that
 * call. Nickname, password and app number are always written in that order, and the five device
 * ids follow only when present.
 */
package cn.galsavo.core.common.bean;

import android.text.TextUtils;

import java.net.URLEncoder;

/**
 * 用户注册请求参数对象
 */
public class AccountRegistBean {

	private String password;
	private String app_no;
	private String nickname;
	private String device_id1;
	private String device_id2;
	private String device_id3;
	private String device_id4;
	private String device_id5;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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
			// URLEncoder.encode throws on a null nickname or password, which sends control to the
			// catch block. app_no is joined with "" first, so a null app number is sent as the
			// text "null" (giving "app_no=null") instead of failing.
			sb.append("nick_name").append("=").append(URLEncoder.encode(nickname, "utf-8")).append("&");
			sb.append("password").append("=").append(URLEncoder.encode(password, "utf-8")).append("&");
			sb.append("app_no").append("=").append(URLEncoder.encode(app_no + "", "utf-8"));
			// Each device id is skipped when null or empty and is otherwise appended as given with
			// its own leading ampersand. Because app_no is written without a trailing "&", the
			// body never ends with a dangling separator.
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
			// The fallback writes the three main values unencoded, in a different order, and
			// leaves out every device id.
			sb = new StringBuffer("password=" + password + "&app_no=" + app_no + "&nick_name=" + nickname);
		}
		return sb;
	}
}
