/*
 * Success and failure hooks, without arguments, for submitting role data.
 */
package cn.galsavo.core.handler;

/**
 * 上报角色信息回调
 */
public abstract class SubmitGameRoleDataHandler {
    public abstract void onResultSuccess();

    public abstract void onResultFail();
}
