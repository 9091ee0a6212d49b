/*
 * Subclasses implement both: finish for a completed bind, cancel when the user backs out.
 */
package cn.galsavo.core.handler;

/**
 * 支付前绑定手机对话框回调
 */
public abstract class BindForPayHandler {
    public abstract void finish();

    public abstract void cancel();
}
