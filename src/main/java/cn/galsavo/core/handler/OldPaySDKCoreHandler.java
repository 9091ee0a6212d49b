/*
 * Receives the initialised OldPaySDKCore instance once channel setup completes.
 */
package cn.galsavo.core.handler;

import cn.galsavo.core.OldPaySDKCore;

/**
 * 渠道SDK初始化完成回调
 */
public abstract class OldPaySDKCoreHandler {
    public abstract void initCallback(OldPaySDKCore core);
}
