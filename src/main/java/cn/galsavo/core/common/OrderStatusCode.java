/*
 * Result states passed to the order-query and payment callbacks.
 */
package cn.galsavo.core.common;

/**
 * 订单及支付结果状态
 */
public enum OrderStatusCode {
	SUCCESS, FAIL, ERR, WAITTOPAY, TIP
}
