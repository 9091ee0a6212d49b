package cn.galsavo.core.handler;

/**
 * The int passed to payButtonCallback identifies the chosen payment option. cancelButtonCallback
 * is for a cancelled dialog.
 */
public abstract class PayDialogCallback {
    public abstract void payButtonCallback(int position);

    public abstract void cancelButtonCallback();
}
