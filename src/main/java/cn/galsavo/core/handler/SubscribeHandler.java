/*
 * Receives the payment outcome, its description text and the order's out_trade_no.
 */
package cn.galsavo.core.handler;

import cn.galsavo.core.common.OrderStatusCode;

/**
 * 支付结果回调
 */
public abstract class SubscribeHandler {
    public abstract void onResult(OrderStatusCode resultCode, String resultDesc, String out_trade_no);
}
