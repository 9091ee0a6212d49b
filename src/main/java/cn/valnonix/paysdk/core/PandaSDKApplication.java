/*
 * Stores the APPLICATION_KEY value that PandaSDK.CallLogin requires before it will log in.
 */
package cn.valnonix.paysdk.core;

import android.app.Application;

import cn.galsavo.core.common.tool.SharedPreferUtil;

public class PandaSDKApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferUtil.write(this, "APPLICATION_KEY",
				"start");
	}
}
