/*
 * Adapts a channel SDK, held in the sdk field, to the SingleSDK contract. Each override logs,
 * usually calls the superclass, then forwards to sdk and turns the SDK's callbacks into
 * IDispatcherCb codes: 0 for success, 4 for failed login, 11 for failed payment and 25 for exit.
 * The sdk object is only created in onCreate, so login, logout, buy, uploadUserData and exit need
 * onCreate to have run first, or they hit a null reference. Logout and account-switch events
 * raised by the SDK reach the game through the inherited accountActionListener.
 */
package prj.chameleon.kuchangyou;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;

import com.ijunhai.sdk.common.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.SingleSDK;
import prj.chameleon.entity.PayParam;
import prj.chameleon.entity.UserInfo;
import prj.chameleon.entity.UserUploadParam;
import prj.chameleon.util.JsonMaker;

public class KuchangyouChannelAPI extends SingleSDK {
    private String TAG = "酷畅游 - ";

    /**
     * Null until onCreate builds it; every later SDK call goes through this one instance.
     */
    private PandaSDK sdk;
    /**
     * serverName and roleLevel are overwritten by each userUpData call with the latest role
     * values; nothing else in the class reads them.
     */
    private String serverName;
    private int roleLevel;

    @Override
    public void init(Activity act, boolean isDebug, IDispatcherCb cb) {
        Log.d("酷畅游初始化");
        // Reports success straight away with no payload and does no SDK setup here, since the SDK
        // object is built in onCreate.
        cb.onFinished(0, null);
    }

    @Override
    public void login(final Activity ctx, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
        Log.d("酷畅游 login");
        super.login(ctx, cb, accountActionListener);
        sdk.CallLogin(ctx, new LoginHandler() {
            //登录成功
            @Override
            public void onResultSuccess(final String resultDesc, String userid) {
                Log.d(TAG + "SDK登录成功：" + "\nresultDesc：" + resultDesc + "\nuserid：" + userid);
                // The SDK supplies only a user id, so the name and session ID are fixed literal
                // strings, and the response uses mChannelId with false and an empty string for the
                // remaining arguments.
                UserInfo userInfo = new UserInfo();
                userInfo.uid = userid;
                userInfo.name = "uname";
                userInfo.sessionID = "sessionID";
                JSONObject u = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mChannelId, false, "");
                cb.onFinished(0, u);
            }

            //登录失败
            @Override
            public void onResultFail(final String resultDesc, final String userid) {
                // Every login failure becomes code 4 with no payload, and resultDesc is not passed
                // on.
                cb.onFinished(4, null);
            }
        });
    }

    @Override
    public void logout(Activity ctx, IDispatcherCb cb) {
        Log.d("酷畅游 logout");
        // cb is never called here; the SDK's logout is reported instead through the handler
        // registered in onCreate, which notifies accountActionListener.
        sdk.CallLogout(ctx);
    }

    @Override
    public void buy(Activity ctx, PayParam jhPayParam, final IDispatcherCb cb) {
        super.buy(ctx, jhPayParam, cb);
        Log.d("酷畅游开始支付");
        // Integer division by 100 drops any remainder, so a real pay amount of 650 gives payRmb 6
        // and 99 gives 0.
        int payRmb = jhPayParam.getRealPayMoney() / 100;
        String productDesc = jhPayParam.getPayInfo();
        String appOrderId = jhPayParam.getOrderId();
        String productName = jhPayParam.getProductName();
        // The quantity is fixed at 1, so payRmb carries the full order amount.
        int count = 1;
        Log.d("酷畅游开始支付 payRmb = " + payRmb);
        sdk.CallPayItem(ctx, appOrderId, productName, productDesc, count, payRmb, new SubscribeHandler() {
            @Override
            public void onResult(OrderStatusCode resultCode, final String resultDesc, final String out_trade_no) {
                Log.d(TAG + "resultCode=" + resultCode + " resultDesc=" + resultDesc + " 订单号：" + out_trade_no);
                // Only SUCCESS maps to 0; every other status maps to 11, and out_trade_no is only
                // logged.
                if (resultCode == OrderStatusCode.SUCCESS) {
                    cb.onFinished(0, null);
                } else {
                    cb.onFinished(11, null);
                }
            }
        });
    }

    @Override
    public void uploadUserData(Activity ctx, UserUploadParam jhUserParam) {
        super.uploadUserData(ctx, jhUserParam);
        Log.d("酷畅游 uploadUserData");
        int action = jhUserParam.getActionType();
        // Action types 1, 2 and 3 are passed on unchanged as the event type; any other value
        // submits nothing.
        switch (action) {
            case 1:
                userUpData(1, jhUserParam);
                break;
            case 2:
                userUpData(2, jhUserParam);
                break;
            case 3:
                userUpData(3, jhUserParam);
                break;
        }
    }

    private void userUpData(final int eventType, final UserUploadParam jhUserParam) {
        Log.d("酷畅游 userUpData");
        String serverId = jhUserParam.getServerId();
        serverName = jhUserParam.getServerName();
        String roleId = jhUserParam.getRoleId();
        String roleName = jhUserParam.getRoleName();
        roleLevel = jhUserParam.getRoleLevel();
        long roleCtime = jhUserParam.getRoleCreateTime();
        long uplevelTime = jhUserParam.getRoleUpdateTime();
        // roleLevel is sent as a decimal string through concatenation, for example 35 becomes
        // "35". Both handler bodies are empty, so the upload result is never observed or reported.
        sdk.SubmitGameRoleData(serverId, serverName, roleId, roleName, roleLevel + "", roleCtime, uplevelTime, eventType, new SubmitGameRoleDataHandler() {
            @Override
            public void onResultSuccess() {

            }

            @Override
            public void onResultFail() {

            }
        });

    }

    @Override
    public void exit(Activity act, IDispatcherCb cb) {
        Log.d("酷畅游 exit");
        // cb is called only on success; on fail() nothing is reported, so a caller waiting for the
        // exit result gets no callback.
        sdk.CallExitGame(act, new ExitHandler() {
            //退出成功
            @Override
            public void success() {
                Log.d(TAG + "SDK退出成功！");
                try {
                    JSONObject cbJSon = new JSONObject();
                    // The payload carries a message, content 32 and an empty extra, and is sent
                    // with code 25.
                    cbJSon.put("msg", "退出游戏");
                    cbJSon.put("content", 32);
                    cbJSon.put("extra", "");
                    cb.onFinished(25, cbJSon);
                } catch (JSONException e) {
                    // If building the payload throws, the stack trace is printed and cb is never
                    // called.
                    e.printStackTrace();
                }
            }

            //退出失败
            @Override
            public void fail() {

            }

        });
    }

    /**
     * *****************************生命周期管理********************************
     */

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Both SDK events are handled as a logout: the switchAccount userId is ignored, and the
        // notification is skipped while no listener is set.
        sdk = new PandaSDK(activity, new SwitchAccountHandler() {
            @Override
            public void switchAccount(String userId) {
                Log.d(TAG + "SDK注销成功！");
                if (accountActionListener != null) {

                    accountActionListener.onAccountLogout();
                }

            }

            @Override
            public void logout() {
                Log.d(TAG + "SDK注销成功！");
                if (accountActionListener != null) {
                    accountActionListener.onAccountLogout();
                }
            }
        });
        // The SDK gets the create event for the same activity straight after it is constructed.
        sdk.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        Log.d("酷畅游 onStart");
        sdk.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d("酷畅游 onResume");
        super.onResume(activity);
        sdk.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d("酷畅游 onPause");
        super.onPause(activity);
        sdk.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d("酷畅游 onDestroy");
        super.onDestroy(activity);
        sdk.onDestroy(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.d("酷畅游 onStop");
        super.onStop(activity);
        sdk.onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.d("酷畅游 onRestart");
        super.onRestart(activity);
        sdk.onRestart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("酷畅游 onActivityResult");
        super.onActivityResult(activity, requestCode, resultCode, data);
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("酷畅游 onNewIntent");
        super.onNewIntent(activity, intent);
        sdk.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.d("酷畅游 onConfigurationChanged");
        super.onConfigurationChanged(activity, newConfig);
        // The SDK's configuration hook takes only the new Configuration, so the activity is not
        // passed on.
        sdk.onConfigurationChanged(newConfig);
    }
}
