/*
 * Signs request text with a fixed embedded RSA private key and returns the signature as
 * single-line Base64. encryptWhitSortRSA first parses a query-style string into pairs, rebuilds it
 * in key order through Tools.sort, and signs that form, so the same pairs in any order give the
 * same signature. Any failure in key parsing or signing yields "" instead of an exception.
 */
package cn.galsavo.core.common.tool;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求签名：用 SDK 的 RSA 私钥签名，结果为 Base64；签名失败时为空字符串
 */
public class RSA {

	// SDK 私钥（PKCS8），对应的公钥由服务器保存
	private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQCgiCTjHDyK89WNLrFF6VRQVBlrewIYvAZmtJoCky988jNW0O3mnzER/NPYk2vk841oiX29nbKKKjq1bi9IZsKLvHLbhZ/vNtzR/a4NnBdoRBDduGe8Qe5iv+Y/KfOUIH+5pH1hZPNVOTWbEW5ho0MtneV4LUK+iHxhCe0APQWm5lSSWUZSkqDZDGqtZxC2TaHxb8jHGHWkkKYoKuTrh6zFc+ROHDg9hPHFbmV4QH8tas4Obx4SpETRcIrsEZnHzi0DEKRv1FmYJWeKrweqa5j55Lezu0R1U/bgosO1I0xTwQBgMCE10RUgqg22cJwz94r1pHPiOhNt3cc3ReE3ZQUOJlAKQEDGzoDNEFMq0Dmbe3epSeo9ZzlGitQ7LENNEYObt8l0iKgLr1Iszpta7WEbBsfihhRK7doLyzBLLJtX5Q8ag8LWa8/oWeULo7iN/kZ/gW0FbOleHIgooaOtnZApQkCIZY9YHx2pjg2Rhemd5aYLd4vb9Be53+zCcatrCxfwMsl/coJZnDpG0VLRatopHtzUDJfHpI37OGuGIq43gIf/Ej6qNjrSuDBUecVg2doCp4L4ROH3sR6kLCyHkIOl1oJhyYMFQ23BDrnJZYV8DgU34kdciOrR3jn98w0DOf2IHCb9zfST69iEbEA7h9LjI/hszuviEcFEb0gd3iDE8I6tqcPed9yGMkKZzLZMdGaikOTD/731nJUHju1WnNb2RX18CI+8T/ksnVhklsFmyTZ4M0UwV8SQvdh42IP6a0V21G9QlCrVUxLUyfX1OeQlRhJlYnxQEhemh9O0WLYK3HyJ1VJ9cFsTWIF7qvMEcCDzvJeUHfBiX6tqjLe+sx+i0sredJ07Mp53Lqz9DyNFjRQP20PQPzHpPkWk0fFT0+IKfEBbMFpTqj980NtrSW6QyxAtNZ6Ti9+1uT54ANL6nzY8fTz1pLZle0xivr5bnvBtN0PIzMMjejjb14nICeB+rSczJFMhoTUACCVQAf9hyy4TOjvKz+pbViru/nh90DvVPcLUmZYYpa/D/kGtT0jatoHVtJPh4QT2AmdQffD07oEu1HBYCqB5HqgJWE+HC/PjQCz+d08gEcM5PpD/OmAXmQEqHeFyL3rSnz7NE1hx4nXAoEjdMGEDXxT8csmXMcNy4FKzgZMikTaDQ4vHlFg9bYwgOGH4Ycv9r9JR5dqIL639r6nmyghv69Isa1Vg03Js/bfsBgAUFNqMFGafSA0JM2PNFl7HCzZ5JAQ5veBbjaYiOOdowdbotcnebaNE5smRJZBlyQoZjGQxIxUIsi6zTFVlObDpOpiG/W25vQcRSONlDkRR/OLxJZYROr5MVwSZcBGse0I2PDXQWpYoXMs9/qJrCjHMRXKcFrFhlqOac7ZIJkY2Do8HLjGFNCv8F3z6CQ+0D78G0glYaZ6hRS1OVxwnf5k7Suzwer9HzfSkZgpir79ylOREbutMFVZvt09xV3DJeX2nl0nu2UJfTjKhKWBq/YFeMfjZXrPsCMUAjP0PF6m/vErFzTJ4qFP/dZEZG0wjvkjFfx4j8kJXUsw6IIpCRlVv4F5979+R";

	/**
	 * SHA1withRSA 签名
	 */
	public static String encryptWithRSA(String content) {
		// Signs the content exactly as given, without any sorting.
		return sign(content, "SHA1withRSA");
	}

	/**
	 * 先把 key=value&... 按键名排序再签名，rsa2 为 true 时用 SHA256withRSA
	 */
	public static String encryptWhitSortRSA(String content, boolean rsa2) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Pairs without '=' or with an empty key are dropped, and the value keeps everything after
		// the first '=', so "a=b=c" maps a to "b=c". A repeated key keeps its last value. For
		// example, "b=2&a=1&c" is signed as "a=1&b=2".
		for (String pair : content.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				map.put(pair.substring(0, index), pair.substring(index + 1));
			}
		}
		return sign(Tools.sort(map).toString(), rsa2 ? "SHA256withRSA" : "SHA1withRSA");
	}

	private static String sign(String content, String algorithm) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(algorithm);
			signature.initSign(key);
			// The content is signed as UTF-8 bytes, so non-ASCII values give the same signature on
			// every device.
			signature.update(content.getBytes("utf-8"));
			// NO_WRAP keeps the Base64 output on one line with no line breaks.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
