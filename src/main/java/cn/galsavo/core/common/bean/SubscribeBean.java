/*
 * Builds subscribe request parameters in three forms from the same eight fields, which are set
 * beforehand through setters. toJsonString gives a JSON string. toFormString gives a form body
 * signed through RSA.encryptWhitSortRSA, and toFormStringWithSign gives one whose keys pass
 * through Tools.sort and are signed through RSA.encryptWithRSA. Both form variants derive
 * excharge_type from pay_channel. Any exception while building falls back to an unsigned,
 * unencoded text.
 */
package cn.galsavo.core.common.bean;

import android.text.TextUtils;
import android.util.Log;

import cn.galsavo.core.common.tool.RSA;
import cn.galsavo.core.common.tool.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * subscribe接口请求参数
 */
public class SubscribeBean {

	private String user_id;
	private String app_no;
	private String app_trade_no;
	private String goods_name;
	private String goods_info;
	/**
	 * count, sale_price and pay_channel are primitives, so unset values are sent as 0, 0.0 and 0.
	 */
	private int count;
	private float sale_price;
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

	public String getApp_trade_no() {
		return app_trade_no;
	}

	public void setApp_trade_no(String app_trade_no) {
		this.app_trade_no = app_trade_no;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_info() {
		return goods_info;
	}

	public void setGoods_info(String goods_info) {
		this.goods_info = goods_info;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getSale_price() {
		return sale_price;
	}

	public void setSale_price(float sale_price) {
		this.sale_price = sale_price;
	}

	public int getPay_channel() {
		return pay_channel;
	}

	public void setPay_channel(int pay_channel) {
		this.pay_channel = pay_channel;
	}

	@Override
	public String toString() {
		return "SubscribeBean [user_id=" + user_id + ", app_no=" + app_no + ", app_trade_no=" + app_trade_no + ", goods_name=" + goods_name + ", goods_info=" + goods_info + ", count=" + count
				+ ", sale_price=" + sale_price + ", pay_channel=" + pay_channel + "]";
	}

	/**
	 * 将对象转换为json方式参数
	 */
	public String toJsonString() {
		String subscribe = "";
		JSONObject jo = new JSONObject();
		try {
			// JSONObject.put removes the key when the value is null, so unset string fields are
			// left out of the JSON rather than written as null.
			jo.put("user_id", user_id);
			jo.put("app_no", app_no);
			jo.put("app_trade_no", app_trade_no);
			jo.put("goods_name", goods_name);
			jo.put("goods_info", goods_info);
			jo.put("count", count);
			// The float widens to double here, so 9.9f appears as 9.899999618530273. A NaN or
			// infinite price makes put throw JSONException.
			jo.put("sale_price", sale_price);
			jo.put("pay_channel", pay_channel);
			subscribe = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// The fallback text wraps every value, numbers included, in single quotes and prints
			// null strings as "null".
			subscribe = "{'user_id':'" + user_id + "','app_no':'" + app_no + "','app_trade_no':'" + app_trade_no + "','goods_name':'" + goods_name + "','goods_info':'" + goods_info
					+ "','count':'" + count + "','sale_price':'" + sale_price + "','pay_channel':'" + pay_channel + "'}";
		}
		return subscribe;
	}

	/**
	 * 将对象转换为Form方式参数
	 */
	public StringBuffer toFormString() {
		// pay_channel为5时excharge_type为1，其余为0
		int excharge_type = 0;
		if (pay_channel == 5) {
			excharge_type = 1;
		}

		StringBuffer sb;
		try {
			sb = new StringBuffer();
			sb.append("user_id").append("=").append(URLEncoder.encode(user_id, "utf-8")).append("&");
			sb.append("app_no").append("=").append(URLEncoder.encode(app_no, "utf-8")).append("&");
			sb.append("app_trade_no").append("=").append(URLEncoder.encode(app_trade_no, "utf-8")).append("&");
			sb.append("goods_name").append("=").append(URLEncoder.encode(goods_name, "utf-8")).append("&");
			sb.append("goods_info").append("=").append(URLEncoder.encode(goods_info, "utf-8")).append("&");
			sb.append("count").append("=").append(URLEncoder.encode(count + "", "utf-8")).append("&");
			sb.append("sale_price").append("=").append(URLEncoder.encode(sale_price + "", "utf-8")).append("&");
			sb.append("pay_channel").append("=").append(URLEncoder.encode(pay_channel + "", "utf-8")).append("&");
			sb.append("excharge_type").append("=").append(URLEncoder.encode(excharge_type + "", "utf-8"));

			// The signature covers the nine pairs already in the buffer, so it must be computed
			// after they are all appended and before the sign pair itself. The sign value is
			// appended without URL encoding, and an empty result leaves the body unsigned.
			String sign = RSA.encryptWhitSortRSA(sb.toString(), false);

			if (!TextUtils.isEmpty(sign)) {
				sb.append("&sign").append("=").append(sign);
			}
		} catch (Exception e) {
			// The fallback has no sign and writes values unencoded. It is reached, for example,
			// when any string field is null.
			sb = new StringBuffer("user_id=" + user_id + "&app_no=" + app_no + "&app_trade_no=" + app_trade_no + "&goods_name=" + goods_name + "&goods_info=" + goods_info + "&count=" + count
					+ "&sale_price=" + sale_price + "&pay_channel=" + pay_channel + "&excharge_type=" + excharge_type);
		}
		return sb;

	}

	/**
	 * 将对象转换为按键排序并带签名的Form方式参数
	 */
	public StringBuffer toFormStringWithSign() {
		// pay_channel为5时excharge_type为1，其余为0
		int excharge_type;
		if (pay_channel == 5) {
			excharge_type = 1;
		} else {
			excharge_type = 0;
		}
		StringBuffer sb;
		try {
			// HashMap keeps no order, so the key order of the signed string comes from Tools.sort,
			// not from the order of these puts.
			Map<String, String> map = new HashMap<String, String>();
			map.put("app_no", URLEncoder.encode(app_no, "utf-8"));
			map.put("app_trade_no", URLEncoder.encode(app_trade_no, "utf-8"));
			map.put("count", URLEncoder.encode(String.valueOf(count), "utf-8"));
			map.put("excharge_type", URLEncoder.encode(String.valueOf(excharge_type), "utf-8"));
			// goods_info and goods_name pass through filter before encoding, so the text that is
			// signed and sent differs from the stored value. filter also throws on null, which
			// leads to the catch block.
			map.put("goods_info", URLEncoder.encode(filter(goods_info), "utf-8"));
			map.put("goods_name", URLEncoder.encode(filter(goods_name), "utf-8"));
			map.put("pay_channel", URLEncoder.encode(String.valueOf(pay_channel), "utf-8"));
			map.put("sale_price", URLEncoder.encode(String.valueOf(sale_price), "utf-8"));
			// String.valueOf turns a null user_id into "null", unlike the direct encode calls
			// above.
			map.put("user_id", URLEncoder.encode(String.valueOf(user_id), "utf-8"));

			// The buffer from Tools.sort is both signed and returned, so the sign pair ends up
			// after exactly the text that was signed.
			sb = Tools.sort(map);
			String signStr = sb.toString();
			String sign = RSA.encryptWithRSA(signStr);
			Log.e("paysdk", "加密内容：" + signStr);
			Log.e("paysdk", "加密结果：" + sign);

			if (!TextUtils.isEmpty(sign)) {
				// Line breaks in the signature are removed before it is appended, so the sign
				// value stays on one line in the body.
				sign = sign.replaceAll("\n", "");
				Log.e("paysdk", "去回车，加密结果：" + sign);
				sb.append("&sign").append("=").append(sign);
			}
		} catch (Exception e) {
			sb = new StringBuffer("user_id=" + user_id + "&app_no=" + app_no + "&app_trade_no=" + app_trade_no + "&goods_name=" + goods_name + "&goods_info=" + goods_info + "&count=" + count
					+ "&sale_price=" + sale_price + "&pay_channel=" + pay_channel + "&excharge_type=" + excharge_type);
		}
		return sb;

	}

	/**
	 * Removes every ASCII and full-width punctuation character listed in the class, plus all
	 * whitespace, then trims. For example, "Gold Pack (x10)" becomes "GoldPackx10". A null
	 * argument makes matcher throw.
	 */
	public String filter(String str) {
		String regEx = "[`~!@#$%^&*()\\-+={}':;,\\[\\].<>/?￥%…（）_+|【】‘；：”“’。，、？\\s]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("").trim();
	}
}
