/*
 * Abstract pair for the two outcomes of a confirm dialog; subclasses implement both.
 */
package cn.galsavo.core.handler;

/**
 * 确认对话框回调
 */
public abstract class ConfirmDialogCallback {
    public abstract void confirm();

    public abstract void cancel();
}
