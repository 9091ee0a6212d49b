/*
 * Checks a mainland resident ID number after trimming it and upper-casing it, so a trailing
 * lowercase x is compared as X. Any length other than 15 or 18 is rejected, and so is null.
 */
package cn.galsavo.core.common.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验：18 位（出生日期与 ISO 7064 MOD 11-2 校验码）或 15 位（出生日期）
 */
public class JIdCardUtils {

	// 前 17 位的加权因子
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	// 加权和除以 11 的余数对应的校验码
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean validate(String idCard) {
		if (idCard == null) {
			return false;
		}
		String id = idCard.trim().toUpperCase();
		if (id.length() == 18) {
			// The first 17 characters must be digits, indexes 6 to 13 must form a real birth date,
			// and the 18th character must equal the computed check code.
			return id.substring(0, 17).matches("\\d{17}") && isBirthday(id.substring(6, 14))
					&& id.charAt(17) == checkCode(id);
		}
		if (id.length() == 15) {
			// The 15-digit form has a two-digit year at indexes 6 to 7, which is read as 19xx.
			return id.matches("\\d{15}") && isBirthday("19" + id.substring(6, 12));
		}
		return false;
	}

	private char checkCode(String id) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Weighted sum of the first 17 digits; sum % 11 picks the check code, so a remainder
			// of 2 gives 'X'.
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11];
	}

	// yyyyMMdd 是真实日期，且不晚于今天
	private boolean isBirthday(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as 19990230 instead of rolling them into
		// March.
		format.setLenient(false);
		try {
			Date birthday = format.parse(date);
			// The date must not be after today and the year must be at least 1900.
			return !birthday.after(new Date()) && Integer.parseInt(date.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
