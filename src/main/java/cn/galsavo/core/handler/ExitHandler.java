/*
 * Abstract pair reporting whether exiting the game went through or not.
 */
package cn.galsavo.core.handler;

/**
 * 退出游戏回调
 */
public abstract class ExitHandler {
    public abstract void success();

    public abstract void fail();
}
