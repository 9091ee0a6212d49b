package cn.galsavo.core.common.bean;

import java.net.URLEncoder;

/**
 * 用户注册发送验证码请求参数对象
 */
public class VerRegBean {

	private String mobile;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * 将对象转换为Form方式参数
	 */
	public StringBuffer toFormString() {
		StringBuffer sb;
		try {
			sb = new StringBuffer();
			// A null mobile throws during encode and takes the fallback path.
			sb.append("mobile").append("=").append(URLEncoder.encode(mobile, "utf-8"));
		} catch (Exception e) {
			sb = new StringBuffer("mobile=" + mobile);
		}
		return sb;
	}
}
