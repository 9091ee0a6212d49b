/*
 * Demo screen that exercises PandaSDK. Each button posts a message code, and a Handler turns that
 * code into one SDK call such as login, payment, logout, user center, exit or submitting sample
 * role data. The SDK object is created in onCreate, and each lifecycle and result callback of the
 * activity is forwarded to it after the matching super call. Results are shown as toasts or log
 * lines, while the switch-account callbacks do nothing.
 */
package cn.pridatra.fusion.paysdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.PandaList;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;

import com.velvonex.yljx.kc.R;

public class MainActivity extends Activity{

	private final String TAG = "MainActivity";
	private PandaSDK sdk;
	/**
	 * Maps each clicked view id to a message code, except the root view, which opens the PandaList
	 * activity directly. Ids without a case are ignored.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	switch(v.getId()){
        	case R.id.root_view:
        		
        		Intent intent=new Intent(MainActivity.this,PandaList.class);
        		startActivity(intent);
        		break;
        	case R.id.mir_wv_h5:
        		mHandler.sendEmptyMessage(HANDLER_LOGIN);
        		
        		break;
        	case R.id.mir_loading_text:
        		mHandler.sendEmptyMessage(HANDLER_PAY);
        		break;
        	case R.id.wv_h5:
        		mHandler.sendEmptyMessage(HANDLER_LOGOUT);
        		break;
        	case R.id.btn_agree:
        		mHandler.sendEmptyMessage(HANDLER_INFO);
        		break;
        	case R.id.btn_disagree:
        		mHandler.sendEmptyMessage(HANDLER_SUBMIT_GAMEROLE_DATA);
        		break;
        	case R.id.ll_tips:
        		mHandler.sendEmptyMessage(HANDLER_EXIT);
        		break;
        	default:
        		
        		break;
        	}
        }

    };
	/**
	 * These must stay final with literal initializers: that makes them compile-time constants,
	 * which the Handler's case labels require.
	 */
	private final int HANDLER_LOGIN = 0;
	private final int HANDLER_PAY = 1;
	private final int HANDLER_LOGOUT = 2;
	private final int HANDLER_INFO = 3;
	private final int HANDLER_EXIT = 4;
	private final int HANDLER_SUBMIT_GAMEROLE_DATA = 5;
	/**
	 * Bound to the Looper of the thread creating the activity, so each SDK call below starts on
	 * that thread rather than inside the click callback.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HANDLER_LOGIN:
				sdk.CallLogin(MainActivity.this, new LoginHandler(){
					@Override
					public void onResultSuccess(String resultDesc, String userid) {
						 Toast.makeText(MainActivity.this, "login success", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onResultFail(String resultDesc, String userid) {
						Toast.makeText(MainActivity.this, "logout fail:"+resultDesc, Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case HANDLER_PAY:
	            // The order payload is a fresh 15-digit random string. It is followed by a product
	            // name, a description, an int price of 1 and an amount of 0.10, all passed
	            // unchanged to CallPayItem.
	            sdk.CallPayItem(MainActivity.this, getRand(15), "测试商品", "商品描述", 1, 0.10f, new SubscribeHandler() {
	                @Override
	                public void onResult(OrderStatusCode resultCode, String resultDesc, String out_trade_no) {
	                	Log.e(TAG, "resultCode="+resultCode+" resultDesc="+resultDesc+" 订单号："+out_trade_no);
	                	Toast.makeText(MainActivity.this, "resultCode="+resultCode+" resultDesc="+resultDesc+" 订单号："+out_trade_no, Toast.LENGTH_SHORT).show();
	                    
	                }
	            });
				break;
			case HANDLER_LOGOUT:
				sdk.CallLogout(MainActivity.this);
				break;
			case HANDLER_INFO:
				
				sdk.CallShowCenter(MainActivity.this);
				break;
			case HANDLER_EXIT:
				sdk.CallExitGame(MainActivity.this, new ExitHandler(){
					@Override
					public void success() {
						// A confirmed exit ends the whole process at once, so the remaining
						// lifecycle callbacks are not run.
						System.exit(0);
					}

					@Override
					public void fail() {
						Toast.makeText(MainActivity.this, "exit cancel", Toast.LENGTH_SHORT).show();
					}
				});
				break;
			case HANDLER_SUBMIT_GAMEROLE_DATA:
				Log.e("devuser","111111");
				// Fixed sample zone, role, level and timestamp values. eventType 1 is passed
				// through unchanged, and both result callbacks are empty.
				String zoneId="1";
				String zoneName = "001";
				String roleId = "1";
				String roleName = "001";
				long roleCTime = 1480747870001L;
				long roleLevelMTime = 1480747870001L;
				String roleLevel = "1";
				int eventType = 1;
				sdk.SubmitGameRoleData(zoneId, zoneName, roleId, roleName,
						 roleLevel,  roleCTime, roleLevelMTime, eventType, new SubmitGameRoleDataHandler() {
							
							@Override
							public void onResultSuccess() {
								
								
							}

							@Override
							public void onResultFail() {
								
								
							}
						});
				break;
			}
		}
		
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_main_activity);
        // Created before any listener is attached, since the Handler calls sdk without a null
        // check. sdk.onCreate is then told about this activity.
        sdk = new PandaSDK(this, new SwitchAccountHandler() {

            @Override
            public void switchAccount(String user_id) {

            }


            @Override
            public void logout() {

            }
        });
        sdk.onCreate(this);
        findViewById(R.id.mir_wv_h5).setOnClickListener(btnOnClickListener);
        findViewById(R.id.mir_loading_text).setOnClickListener(btnOnClickListener);
        findViewById(R.id.wv_h5).setOnClickListener(btnOnClickListener);
        findViewById(R.id.btn_agree).setOnClickListener(btnOnClickListener);
        findViewById(R.id.btn_disagree).setOnClickListener(btnOnClickListener);
        findViewById(R.id.ll_tips).setOnClickListener(btnOnClickListener);
        findViewById(R.id.root_view).setOnClickListener(btnOnClickListener);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each forwarding method calls super first and then reaches the SDK only if it was
		// created.
		super.onActivityResult(requestCode, resultCode, data);
		if (sdk != null)
			sdk.onActivityResult(this, requestCode, resultCode, data);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (sdk != null)
			sdk.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (sdk != null)
			sdk.onNewIntent(this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sdk != null)
			sdk.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (sdk != null)
			sdk.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sdk != null)
			sdk.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (sdk != null)
			sdk.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (sdk != null)
			sdk.onStop(this);
	}
	@Override
	public void onBackPressed() {
		// By default super.onBackPressed finishes the activity, so the SDK is told about the press
		// after finishing has begun.
		super.onBackPressed();
		if (sdk != null)
			sdk.onBackPressed(this);
	}
	/**
	 * Builds a string of bit decimal digits, each from (int)(Math.random()*10) in 0..9, so leading
	 * zeros are kept: getRand(3) can return "047". A bit of 0 or less gives an empty string.
	 */
	public String getRand(int bit){
		String strRand = "";
		for(int i=0;i<bit;i++){
			strRand+=(int)(Math.random()*10);
		}
		return strRand;
	}
}
