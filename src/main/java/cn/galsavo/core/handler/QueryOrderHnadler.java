/*
 * Receives the order status as an OrderStatusCode plus its description text.
 */
package cn.galsavo.core.handler;

import cn.galsavo.core.common.OrderStatusCode;

/**
 * 订单状态查询回调
 */
public abstract class QueryOrderHnadler {
    public abstract void onResult(OrderStatusCode resultCode, String resultDesc);
}
