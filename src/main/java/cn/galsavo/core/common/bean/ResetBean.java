/*
 * Holds a password reset request of mobile, new password, user id and verification code, and
 * writes it as a UTF-8 form-encoded body through toFormString.
 */
package cn.galsavo.core.common.bean;

import java.net.URLEncoder;

/**
 * 用户重置密码请求参数对象
 */
public class ResetBean {

	private String mobile;
	private String new_password;
	private String user_id;
	private String ver_code;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNew_password() {
		return new_password;
	}

	public void setNew_password(String new_password) {
		this.new_password = new_password;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getVer_code() {
		return ver_code;
	}

	public void setVer_code(String ver_code) {
		this.ver_code = ver_code;
	}

	/**
	 * 将对象转换为Form方式参数
	 */
	public StringBuffer toFormString() {
		StringBuffer sb;
		try {
			sb = new StringBuffer();
			sb.append("nick_name").append("=").append(URLEncoder.encode(mobile, "utf-8")).append("&");
			sb.append("new_password").append("=").append(URLEncoder.encode(new_password, "utf-8")).append("&");
			// Only user_id is joined with "" first, so it alone turns a null into "null". A null
			// mobile, new_password or ver_code throws, and the catch builds the same four pairs
			// without encoding.
			sb.append("user_id").append("=").append(URLEncoder.encode(user_id + "", "utf-8")).append("&");
			sb.append("ver_code").append("=").append(URLEncoder.encode(ver_code, "utf-8"));
		} catch (Exception e) {
			sb = new StringBuffer("nick_name=" + mobile + "&new_password=" + new_password + "&user_id=" + user_id + "&ver_code=" + ver_code);
		}
		return sb;
	}
}
