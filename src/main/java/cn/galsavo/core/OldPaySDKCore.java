/*
 * Declares the contract for an older login, user-info, logout, purchase and order-query flow. Each
 * asynchronous call takes a handler from the handler package to receive its outcome, and one extra
 * hook forwards activity results to whatever implements it.
 */
package cn.galsavo.core;

import android.content.Context;
import android.content.Intent;

import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.LogoutHandler;
import cn.galsavo.core.handler.QueryOrderHnadler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.UserInfoHandler;

public interface OldPaySDKCore{

	public boolean isLoginOld(Context context);
	
	public boolean loginOld(Context context, LoginHandler loginHandler);
	
	public void getUser(Context context, UserInfoHandler userInfoHandler);
	
	public boolean logoutOld(Context context, LogoutHandler logoutHandler);
	
	public void subscribeOld(Context context, String payload, String productName, String productDesc, int price, float userAmount, SubscribeHandler subscribeHandler);
	
	public void queryOrderStatusOld(String extraData, QueryOrderHnadler queryOrderHandler);
	
	public void onActivityCallBack(int requestCode, int resultCode, Intent data);
}
