/*
 * Subclasses receive the new nickname once the change goes through.
 */
package cn.galsavo.core.handler;

/**
 * 修改昵称完成回调
 */
public abstract class ChangeNicknameHandler {
    public abstract void finish(String nickName);
}
