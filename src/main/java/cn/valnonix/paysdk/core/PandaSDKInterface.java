/*
 * Declares the SDK calls a game makes (login, logout, user center, payment, exit and role data
 * submission), each taking the calling Activity and, where it returns results, a handler for them.
 * It also declares hooks that mirror Activity lifecycle and configuration callbacks, which the
 * host forwards from its own overrides.
 */
package cn.valnonix.paysdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;

public interface PandaSDKInterface {

	public void CallLogin(Activity context, LoginHandler handler);

	public void CallLogout(Activity context);
	
	public void CallShowCenter(Activity context);
	
	/**
	 * money is a float. H5WebActivity passes 0 when it cannot parse the page's price text.
	 */
	public void CallPayItem(final Activity context, final String customNo,
			String itemId, final String subCustomNo, final int payType,
			final float money, final SubscribeHandler handler);
	
	public void CallExitGame(final Activity context,
			final ExitHandler handler);
	
	
	
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data);

	public void onDestroy(Activity activity);

	public void onNewIntent(Activity activity, Intent intent);

	public void onPause(Activity activity);

	public void onRestart(Activity activity);

	public void onResume(Activity activity);

	public void onStart(Activity activity);

	public void onStop(Activity activity);
	
	
	public void onConfigurationChanged(Configuration newConfig) ;

	public void onCreate(Activity activity);

	public void onBackPressed(Activity activity);
	
	
	
	/**
	 * The level is passed as text and both times as longs. H5WebActivity parses the times from
	 * strings and falls back to the current time in milliseconds.
	 */
	public void SubmitGameRoleData
	(String strZoneid, String strRoleZoneName, 
	 String strRoleid, String rolename,
	 String rolelevel, long roleCreateTime, long roleLevelUpTime, int eventType,
	 SubmitGameRoleDataHandler handler );
	
}
