/*
 * Holds a reduced payment request of user id, app number, count and pay channel. It offers an
 * unsigned form body and a body built through Tools.sort and signed with RSA.encryptWithRSA. Both
 * read the fields set beforehand. They fall back to an unencoded, unsigned body when building
 * throws, for example on a null user_id or app_no.
 */
package cn.galsavo.core.common.bean;

import android.text.TextUtils;

import cn.galsavo.core.common.tool.RSA;
import cn.galsavo.core.common.tool.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付请求参数对象
 */
public class SubscribePandaBean {
	
	
	private String user_id;
	private String app_no;
	private int count;
	private int pay_channel;
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getApp_no() {
		return app_no;
	}

	public void setApp_no(String app_no) {
		this.app_no = app_no;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPay_channel() {
		return pay_channel;
	}

	public void setPay_channel(int pay_channel) {
		this.pay_channel = pay_channel;
	}


	/**
	 * 将对象转换为Form方式参数
	 */
	public StringBuffer toFormString() {
		StringBuffer sb;
		try {
			sb = new StringBuffer();
			sb.append("user_id").append("=").append(URLEncoder.encode(user_id, "utf-8")).append("&");
			sb.append("app_no").append("=").append(URLEncoder.encode(app_no, "utf-8")).append("&");
			sb.append("count").append("=").append(URLEncoder.encode(count + "", "utf-8")).append("&");
			sb.append("pay_channel").append("=").append(URLEncoder.encode(pay_channel + "", "utf-8"));
		} catch (Exception e) {
			sb = new StringBuffer("user_id=" + user_id + "&app_no=" + app_no  + "&count=" + count + "&pay_channel=" + pay_channel);
		}
		return sb;

	}


	/**
	 * 将对象转换为按键排序并带签名的Form方式参数
	 */
	public StringBuffer toFormStringWithSign() {
		
		StringBuffer sb;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_no", URLEncoder.encode(app_no, "utf-8"));
			map.put("count", URLEncoder.encode(String.valueOf(count), "utf-8"));
			map.put("pay_channel", URLEncoder.encode(String.valueOf(pay_channel), "utf-8"));
			map.put("user_id", URLEncoder.encode(user_id, "utf-8"));
			
			// The buffer returned by Tools.sort is what gets signed and then extended, so the sign
			// pair always follows exactly the signed text.
			sb = Tools.sort(map);
			String signStr = sb.toString();
			String sign = RSA.encryptWithRSA(signStr);
			
			if (!TextUtils.isEmpty(sign)) {
				// The signature is appended as returned, without URL encoding, and only when
				// non-empty.
				sb.append("&sign").append("=").append(sign);
			}
		} catch (Exception e) {
			sb = new StringBuffer("user_id=" + user_id + "&app_no=" + app_no  + "&count=" + count + "&pay_channel=" + pay_channel);
		}
		return sb;

	}
	

}
