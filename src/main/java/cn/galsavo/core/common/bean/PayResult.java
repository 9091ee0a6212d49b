/*
 * Copies the resultStatus, result and memo entries of a payment result map into fields.
 */
package cn.galsavo.core.common.bean;

import java.util.Map;

/**
 * 支付宝支付结果，由 payV2 返回的键值对构造
 */
public class PayResult {

	/* 结果状态码，9000 为支付成功 */
	private String resultStatus;
	/* 结果内容 */
	private String result;
	/* 结果说明 */
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null; a missing key also gives null for that field,
		// which toString then prints as "null".
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
