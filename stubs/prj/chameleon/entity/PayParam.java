/*
 * An order's four values, set once at construction and only read afterwards.
 */
package prj.chameleon.entity;

/**
 * Stand-in for the channel host's payment order; the money is in fen (1/100 yuan).
 */
public class PayParam {

    private final String orderId;
    private final String productName;
    private final String payInfo;
    private final int realPayMoney;

    public PayParam(String orderId, String productName, String payInfo, int realPayMoney) {
        this.orderId = orderId;
        this.productName = productName;
        this.payInfo = payInfo;
        this.realPayMoney = realPayMoney;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public int getRealPayMoney() {
        return realPayMoney;
    }
}
