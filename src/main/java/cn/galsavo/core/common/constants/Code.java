/*
 * Four constants with no fields or behaviour; only their identity is used.
 */
package cn.galsavo.core.common.constants;

/**
 * 取消标识及页面间传递参数的键名
 */
public enum Code {
	CANCEL, PAYURL, ISWXPAY, OutTradeNo
}
