/*
 * Connects a game to a login and payment backend. The constructor stores the app number, reports
 * device identifiers and fetches app state through FusionHttpUtil, and onCreate asks
 * PaySDKCoreService for the OldPaySDKCore that login, logout and Panda payment then call. After
 * login, user details are fetched and handed as a JSON string to pandaHandler, which builds the
 * UserCenterBean behind the floating button and the center view. Channel payment runs a package
 * check, branches on a limit status and may request a pre-order. Steps pass values to each other
 * through SharedPreferUtil keys such as app_id, user_id, app_status and channel_no.
 */
package cn.valnonix.paysdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.valnonix.paysdk.core.net.FusionHttpUtil;
import cn.galsavo.core.OldPaySDKCore;
import cn.galsavo.core.common.OrderStatusCode;
import cn.galsavo.core.common.PandaCenterView;
import cn.galsavo.core.common.PandaH5PayBrowser;
import cn.galsavo.core.common.bean.UserCenterBean;
import cn.galsavo.core.common.tool.IMEITool;
import cn.galsavo.core.common.tool.MacTools;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;
import cn.galsavo.core.common.tool.SharedPreferUtil;
import cn.galsavo.core.common.tool.Tools;
import cn.galsavo.core.handler.ExitHandler;
import cn.galsavo.core.handler.LoginHandler;
import cn.galsavo.core.handler.LogoutHandler;
import cn.galsavo.core.handler.OldPaySDKCoreHandler;
import cn.galsavo.core.handler.SubmitGameRoleDataHandler;
import cn.galsavo.core.handler.SubscribeHandler;
import cn.galsavo.core.handler.SwitchAccountHandler;
import cn.galsavo.core.handler.UserInfoHandler;
import cn.galsavo.core.service.PaySDKCoreService;
import cn.galsavo.core.widget.CustomeMovebutton;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class PandaSDK implements PandaSDKInterface {

    private static final String TAG = "PandaSDK";


    /**
     * Static, so every PandaSDK instance in the process shares it. A successful login sets it,
     * logout clears it, and role reports send it.
     */
    private static String mUserId;
    /**
     * Static app number read in the constructor. Role reports and pre-orders send it.
     */
    private static String mMyAppNo;

    /**
     * Created once by initFloatView. It is shown when user info loads, and hidden on pause, on
     * logout or while the center view is open.
     */
    CustomeMovebutton mCustomeMovebutton;
    /**
     * The center view opened from the floating button with the current UserCenterBean.
     */
    PandaCenterView mPandaCenterView;

    // 为 true 时走 Panda 支付，否则走渠道支付
    private boolean isPandaSDK = true;

    // 应用上下文
    private Context appContext;

    /**
     * Created in the constructor before myInit and getAppState, which call it without a null
     * check.
     */
    private FusionHttpUtil fusionHttp = null;
    // 记录当前渠道SDK信息
    private OldPaySDKCore mOldPaySDKCore = null;
    // 初始化渠道SDK的回调接口
    OldPaySDKCoreHandler mOldPaySDKCoreHandler = new OldPaySDKCoreHandler() {
        // Stores the core once PaySDKCoreService reports it. login, logout and subscribe call
        // methods on mOldPaySDKCore, so they depend on this callback having run after onCreate.
        @Override
        public void initCallback(OldPaySDKCore core) {
            // 初始化完成
            mOldPaySDKCore = core;
        }
    };

    /**
     * Built from the getUser response in pandaHandler and set to null on logout. showInfo and the
     * button's click listener read it.
     */
    UserCenterBean mUserCenterBean;

    // Panda 游戏状态
    private static int AppStates = 0;

    /**
     * The game's handler, given to the constructor. It is told about logout and about the center
     * view's switch and logout actions.
     */
    private SwitchAccountHandler mSwitchAccountHandler;

    /**
     * Order matters here. The app number goes to app_id before myInit and getAppState read it
     * back, and fusionHttp exists before either of them runs.
     */
    public PandaSDK(Activity activity, SwitchAccountHandler handler) {
        Log.i(TAG, "PandaSDK 初始化");

        // 初始化 Panda 浮动按钮
        initFloatView(activity);

        // 初始化游戏ID
        mMyAppNo = Tools.getAppNo(activity);
        SharedPreferUtil.write(activity, "app_id", mMyAppNo);
        // 初始化Fusion 上报工具
        if (fusionHttp == null)
            fusionHttp = new FusionHttpUtil(activity);
        appContext = activity.getApplicationContext();
        myInit(activity);
        getAppState(activity);
        // Reads app_status as it is stored when this line runs. getAppState's callback overwrites
        // that key only when its response arrives.
        AppStates = readAppState(activity);

        mSwitchAccountHandler = handler;
        IMEITool.getPermissions(activity);

    }

    @Override
    public void onCreate(Activity activity) {
        // Refreshes appContext, then starts the core only while no core has been stored. Once the
        // init callback has run, later onCreate calls skip the init.
        appContext = activity.getApplicationContext();
        Log.i(TAG, "PandaSDK onCreate");
        // 初始化渠道SDK
        if (mOldPaySDKCore == null)
            PaySDKCoreService.init(activity, mOldPaySDKCoreHandler);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "PandaSDK onPause");
        // Records whether the button was visible and then hides it, so onResume brings it back
        // only in that case. For example, a button hidden at pause stays hidden after resume.
        if (mCustomeMovebutton != null) {
            isShowPanda = mCustomeMovebutton.isShowPanda();
            mCustomeMovebutton.hideButton();
        }
    }

    /**
     * The visibility captured at the last onPause. It is false until the first pause, so a resume
     * before any pause shows nothing.
     */
    boolean isShowPanda = false;

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "PandaSDK onResume");
        if (mCustomeMovebutton != null && isShowPanda) {
            mCustomeMovebutton.showButton();
        }
    }

    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "PandaSDK onStart");
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "PandaSDK onNewIntent");
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "PandaSDK onStop");
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "PandaSDK onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        Log.i(TAG, "PandaSDK onActivityResult");
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "PandaSDK onRestart");
    }

    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "PandaSDK onBackPressed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "PandaSDK onConfigurationChanged");
    }


    /**
     * 调用登录接口
     */
    @Override
    public void CallLogin(Activity activity, LoginHandler handler) {
        Log.i(TAG, "PandaSDK CallLogin");

        // PandaSDKApplication.onCreate writes this key as "start". An app whose Application is not
        // that class gets an immediate onResultFail here.
        String key = SharedPreferUtil.read(activity, "APPLICATION_KEY");
        if (TextUtils.isEmpty(key))
            handler.onResultFail("请先配置 cn.valnonix.paysdk.core.PandaSDKApplication", "");
        else if (isPandaSDK)
            login(activity, handler);
    }

    /**
     * 退出游戏接口
     */
    @Override
    public void CallExitGame(final Activity activity, final ExitHandler exitHandler) {
        // The dialog reports the player's choice to exitHandler: the positive button calls success
        // and the negative one calls fail. This method does not finish the activity itself.
        if (isPandaSDK) {
            // 若为Panda支付
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("是否退出游戏？");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitHandler.success();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitHandler.fail();
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * 请求购买某一商品
     */
    @Override
    public void CallPayItem(Activity activity, String app_trade_no,
                            String goods_name, String goods_info, int count, float sale_price,
                            SubscribeHandler subscribeHandler) {
        Log.i(TAG, "PandaSDK CallPayItem");
        // isPandaSDK picks the route. subscribe goes through the core, while startChannelPay goes
        // through the package check and the pre-order request.
        if (isPandaSDK) {
            // 若为Panda支付
            subscribe(activity, app_trade_no, goods_name, goods_info, count,
                    sale_price, subscribeHandler);
        } else {
            // 若为渠道支付
            startChannelPay(activity, app_trade_no,
                    goods_name, goods_info, count, sale_price, subscribeHandler);
        }
    }

    /**
     * 注销
     */
    @Override
    public void CallLogout(Activity activity) {
        Log.i(TAG, "PandaSDK CallLogout");
        if (isPandaSDK) {
            // 若为Panda支付
            logout(activity);

        }
    }


    /**
     * 调用个人中心
     */
    @Override
    public void CallShowCenter(Activity activity) {
        Log.i(TAG, "PandaSDK CallShowCenter");
        if (isPandaSDK) {
            // 若为Panda支付
            showInfo(activity);
        }
    }

    @Override
    public void SubmitGameRoleData(String zoneId, String zoneName, String roleId,
                                   String roleName, String roleLevel, long roleCTime,
                                   long roleLevelMTime, int eventType, SubmitGameRoleDataHandler handler) {
        Log.e("tommy", "222222");
        // Role data is forwarded only when isPandaSDK is set.
        if (isPandaSDK) {
            Log.e("tommy", "33333333");
            mySubmitGameRoleData(zoneId, zoneName, roleId, roleName, roleLevel, roleCTime, roleLevelMTime, eventType, handler);
        }

    }


    /**
     * 发送用户渠道用户ID到Fusion所对应服务器
     */
    private void sendUserId(final Activity activity, String userId, final LoginHandler handler) {
        // Reads back the app number stored by the constructor. When the response has resultCode
        // 100, the returned fusion_user_id is stored under both user_id and GFAN_USERID and passed
        // to handler.onResultSuccess. A JSON error or a failed request calls onResultFail instead.
        String appno = SharedPreferUtil.read(activity, "app_id");
        if (fusionHttp == null)
            fusionHttp = new FusionHttpUtil(activity);

        fusionHttp.sendFusionUserId(userId, appno, new MyHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int resultCode = jo.getInt("resultCode");
                    if (100 == resultCode) {

                        JSONObject datajo = jo.getJSONObject("data");
                        String fusion_user_id = datajo.getString("fusion_user_id");

                        //保存用户Id，支付时使用
                        SharedPreferUtil.write(activity, "user_id", fusion_user_id);
                        // 登录成功，保存用户的信息，信息将回调给游戏端开发者
                        SharedPreferUtil.write(activity, "GFAN_USERID", fusion_user_id);

                        handler.onResultSuccess("登录成功", fusion_user_id);
                    }
                } catch (Exception e) {
                    handler.onResultFail("登录失败", "");
                }

            }

            @Override
            public void onFailure(VolleyError error, String errMsg) {
                handler.onResultFail("登录失败", "");
            }
        });
    }


    /**
     * 上报设备信息给 Fusion
     */
    private void myInit(Activity activity) {
        // Sends the app number with the MD5 forms of both IMEIs and the Android ID, plus the OAID
        // and the MAC. Both response callbacks are empty, so the result is not used.
        String appno = SharedPreferUtil.read(activity, "app_id");

        fusionHttp.myInit(appno, IMEITool
                        .getMD5IMEI1(activity.getApplicationContext()),
                IMEITool.getMD5AndroidId(activity.getApplicationContext()),
                IMEITool.getMD5IMEI2(activity.getApplicationContext()),
                IMEITool.getOAID(activity.getApplicationContext()),
                MacTools.getMacForAll(activity.getApplicationContext()),
                new MyHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                    }

                    @Override
                    public void onFailure(VolleyError error, String errMsg) {


                    }

                });
    }

    /**
     * 获取游戏状态
     */
    private void getAppState(Activity activity) {

        String appno = SharedPreferUtil.read(activity, "app_id");
        // When resultCode is "100", data.app_status is stored as text under app_status (for
        // example, 3 becomes "3") for readAppState. A failed request or a parse error leaves the
        // earlier value in place.
        fusionHttp.getAppState(appno, IMEITool
                        .getMD5IMEI1(activity.getApplicationContext()),
                IMEITool.getMD5AndroidId(activity.getApplicationContext()),
                IMEITool.getMD5IMEI2(activity.getApplicationContext()),
                IMEITool.getOAID(activity.getApplicationContext()),
                MacTools.getMacForAll(activity.getApplicationContext()),
                new MyHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONObject jo = new JSONObject(response);

                            if (jo.getString("resultCode").equalsIgnoreCase(
                                    "100")) {

                                JSONObject ja = jo.getJSONObject("data");

                                int app_status = ja.getInt("app_status");
                                SharedPreferUtil.write(activity,
                                        "app_status", app_status
                                                + "");

                            }
                        } catch (Exception ex) {
                        }
                    }

                    @Override
                    public void onFailure(VolleyError error, String errMsg) {

                    }
                });

        // A separate request. When resultCode is "100", it stores data.is_show_bind_warning as
        // "true" or "false" under bind_switch.
        fusionHttp.bindSwitch(appno, new MyHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getString("resultCode").equalsIgnoreCase("100")) {

                        JSONObject ja = jo.getJSONObject("data");

                        boolean is_show_bind_warning = ja
                                .getBoolean("is_show_bind_warning");
                        SharedPreferUtil.write(activity,
                                "bind_switch",
                                (is_show_bind_warning ? "true" : "false"));

                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(VolleyError error, String errMsg) {

            }
        });

    }

    /**
     * 读取保存的游戏状态，无记录时为 0
     */
    private int readAppState(Activity activity) {
        String appState = SharedPreferUtil.read(activity,
                "app_status");

        // A null or blank value gives 0, so "  " gives 0 and "2" gives 2. Any other text goes
        // straight to Integer.parseInt.
        return (appState == null || appState.trim().length() < 1 ? 0 : Integer
                .parseInt(appState));
    }

    /**
     * The core's result is re-posted to the activity's main looper, so the game's SubscribeHandler
     * runs on the UI thread whichever thread the core calls back on.
     */
    private void subscribe(final Activity activity, String app_trade_no, String goods_name, String goods_info, int count, float sale_price, final SubscribeHandler handler) {
        mOldPaySDKCore.subscribeOld(activity, app_trade_no, goods_name, goods_info, count,
                sale_price,
                new SubscribeHandler() {
                    @Override
                    public void onResult(OrderStatusCode resultCode,
                                         String resultDesc, String out_trade_no) {
                        new Handler(activity.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                handler.onResult(resultCode, resultDesc,
                                        out_trade_no);
                            }
                        });

                        Log.e("tommy", "resultCode=" + resultCode.name()
                                + " resultDesc=" + resultDesc + " out_trade_no="
                                + out_trade_no);
                    }
                });

    }

    /**
     * On success, the user id is stored under user_id and in mUserId and the game is told. Only
     * after that is getUser called, and its JSON string goes to pandaHandler, which builds
     * UserCenterBean. A getUser failure is ignored, so the bean keeps its previous value.
     */
    private void login(final Activity activity, final LoginHandler handler) {

        mOldPaySDKCore.loginOld(activity, new LoginHandler() {
            @Override
            public void onResultSuccess(String resultDesc, String userid) {
                // 登录成功，保存用户的信息，信息将回调给游戏端开发者
                SharedPreferUtil.write(activity, "user_id", userid);
                mUserId = userid;
                handler.onResultSuccess(resultDesc, userid);

                mOldPaySDKCore.getUser(activity, new UserInfoHandler() {

                    @Override
                    public void onResultSuccess(String resultDesc, String data) {
                        // Hands the parsing and the button work to pandaHandler, which runs on the
                        // looper of the thread that constructed this object.
                        Message msg = pandaHandler.obtainMessage();
                        msg.what = HANDLER_FINISH_GET_USER;
                        msg.obj = data;
                        msg.sendToTarget();
                    }

                    @Override
                    public void onResultFail(String resultDesc) {

                    }
                });

            }

            @Override
            public void onResultFail(String resultDesc, String userid) {
                handler.onResultFail(resultDesc, userid);
            }
        });

    }

    private void logout(final Activity activity) {

        // A failed logout does nothing, so the bean, the user id and the button stay as they were.
        mOldPaySDKCore.logoutOld(activity, new LogoutHandler() {

            @Override
            public void onResultSuccess(final String resultDesc,
                                        final String userId) {

                // The user's data is dropped first, so the center and role reports no longer use
                // it; then the game is notified, and hiding the button is queued onto the main thread.
                mUserCenterBean = null;
                mUserId = null;
                // The game's handler is optional here. Without one, logout still clears the state
                // and hides the button.
                if (mSwitchAccountHandler != null)
                    mSwitchAccountHandler.logout();
                Message msg = pandaHandler.obtainMessage();
                msg.what = HANDLER_LOGOUT;
                msg.sendToTarget();
            }

            @Override
            public void onResultFail(String resultDesc) {

            }
        });

    }

    /**
     * Shows the floating button rather than the center itself; the center opens when the button is
     * clicked. Without a bean from getUser, only a login toast appears.
     */
    private void showInfo(final Activity activity) {

        if (mUserCenterBean != null)
            mCustomeMovebutton.showButton();
        else
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();

    }


    /**
     * 悬浮按钮
     */
    private void initFloatView(final Context mContext) {
        // Creates the button only if it is missing, so a second call keeps the existing button and
        // its click listener.
        if (mCustomeMovebutton == null) {
            mCustomeMovebutton = new CustomeMovebutton(mContext,
                    "http://assets.example/image/touch_icon_small.png",
                    false);
            mCustomeMovebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The button hides while the center is open and comes back through the cancel
                    // listener below.
                    mCustomeMovebutton.hideButton();
                    try {
                        // Counts cached under user_icon and user_coupon replace the bean's coin
                        // and coupon counts before the center is shown. Both parses share one try,
                        // so an unparsable user_icon also skips the coupon update, but the center
                        // still opens.
                        String saveIcons = SharedPreferUtil.read(mContext,
                                "user_icon");
                        if (!TextUtils.isEmpty(saveIcons)) {
                            int count = Integer.parseInt(saveIcons);
                            if (mUserCenterBean != null)
                                mUserCenterBean.setCoin_count(count);

                        }
                        String saveCouponCount = SharedPreferUtil.read(mContext,
                                "user_coupon");
                        if (!TextUtils.isEmpty(saveCouponCount)) {
                            int count = Integer.parseInt(saveCouponCount);
                            if (mUserCenterBean != null)
                                mUserCenterBean.setCoupon_count(count);

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The center's switch and logout actions reach the game only when a
                    // SwitchAccountHandler was given to the constructor.
                    mPandaCenterView.showView(mUserCenterBean,
                            new SwitchAccountHandler() {

                                @Override
                                public void switchAccount(String userid) {
                                    if (mSwitchAccountHandler != null)
                                        mSwitchAccountHandler
                                                .switchAccount(userid);
                                }

                                @Override
                                public void logout() {
                                    if (mSwitchAccountHandler != null)
                                        mSwitchAccountHandler.logout();

                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mCustomeMovebutton.showButton();
                                }
                            });
                }
            });
        }

        // Checked separately from the button, so the view is created even when the button already
        // existed.
        if (mPandaCenterView == null)
            mPandaCenterView = new PandaCenterView(mContext);
    }

    /**
     * Message codes for pandaHandler: user info loaded, and logout done.
     */
    private final int HANDLER_FINISH_GET_USER = 0;
    private final int HANDLER_LOGOUT = 1;

    /**
     * Built with the no-argument Handler constructor while the object is being constructed, so it
     * binds to the looper of the constructing thread. The login and logout callbacks send messages
     * here so that the button is changed on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler pandaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_FINISH_GET_USER:
                    // 首先初始化悬浮按钮所依赖数据
                    // 初始化渠道用户信息

                    try {
                        // A missing key or malformed JSON throws into the empty catch, and the
                        // show or hide calls below are then skipped.
                        String data = msg.obj.toString();
                        JSONObject jo = new JSONObject(data);

                        int resultCode = jo.getInt("resultCode");
                        JSONObject dataObj = jo.getJSONObject("data");

                        // With resultCode 100, a new bean replaces any earlier one and the button
                        // is shown. Any other code hides the button.
                        if (resultCode == 100 && dataObj != null) {
                            mUserCenterBean = new UserCenterBean();

                            mUserCenterBean.setCoin_count(dataObj
                                    .getInt("coin_count"));

                            mUserCenterBean.setId_card_no(dataObj
                                    .getString("id_card_no"));
                            mUserCenterBean.setLogin_type(dataObj
                                    .getInt("login_type"));
                            mUserCenterBean.setUser_id(dataObj
                                    .getString("user_id"));
                            mUserCenterBean.setNick_name(dataObj
                                    .getString("nick_name"));
                            mUserCenterBean.setMobile(dataObj
                                    .getString("mobile"));
                            mUserCenterBean.setVer_status(dataObj
                                    .getInt("ver_status"));
                            mUserCenterBean.setReal_name(dataObj
                                    .getString("real_name"));
                            mUserCenterBean.setCoupon_count(dataObj
                                    .getInt("coupon_count"));
                            mUserCenterBean.setChannel_no(dataObj
                                    .getString("channel_no"));
                            // Also stores channel_no through appContext, which the constructor and
                            // onCreate set.
                            SharedPreferUtil.write(appContext,
                                    "channel_no",
                                    mUserCenterBean.getChannel_no());

                            if (mCustomeMovebutton != null) {
                                mCustomeMovebutton.showButton();

                            }
                        } else {
                            if (mCustomeMovebutton != null) {
                                mCustomeMovebutton.hideButton();

                            }
                        }
                    } catch (Exception ex) {
                    }

                    break;
                case HANDLER_LOGOUT:
                    if (mCustomeMovebutton != null) {
                        mCustomeMovebutton.hideButton();
                    }
                    break;
            }
        }
    };


    /**
     * 上传游戏角色信息
     *
     * @param zoneId         游戏区服ID
     * @param zoneName       游戏区服名
     * @param roleId         角色ID
     * @param roleName       角色名称
     * @param roleLevel      角色当前等级
     * @param roleCTime      角色创角时间
     * @param roleLevelMTime 角色升级时间
     * @param eventType      事件类型
     * @param handler        上报结果回调
     */
    public void mySubmitGameRoleData(final String zoneId, final String zoneName,
                                     final String roleId, final String roleName, final String roleLevel,
                                     final long roleCTime, final long roleLevelMTime,
                                     final int eventType,
                                     final SubmitGameRoleDataHandler handler) {
        // Sends the static app number and user id along with the role fields. The optional handler
        // learns only success or failure, and the response body is not parsed.
        Log.e("tommy", "44444444");

        // Role data is sent with the static mUserId, which is null if no login has happened in
        // this process or the user has logged out.
        if (fusionHttp != null) {
            Log.e("tommy", "5555555");
            fusionHttp.updateRoleInfo(mMyAppNo, mUserId, zoneId, zoneName,
                    roleId, roleName, roleLevel, roleCTime, roleLevelMTime,
                    eventType, new MyHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            Log.e("tommy", "onSuccess response=" + response);
                            if (handler != null)
                                handler.onResultSuccess();
                        }

                        @Override
                        public void onFailure(VolleyError error, String errMsg) {
                            Log.e("tommy", "onFailure errMsg=" + errMsg);
                            if (handler != null)
                                handler.onResultFail();

                        }
                    });
        }
    }

    /**
     * 启动渠道支付
     */
    private void startChannelPay(final Activity activity,
                                 final String app_trade_no, final String goods_name,
                                 final String goods_info, final int count,
                                 final float sale_price,
                                 final SubscribeHandler handler) {
        // Needs a user_id stored by an earlier login. Without one, the handler gets ERR at once
        // and no request is made.
        final String userId = SharedPreferUtil.read(activity.getApplicationContext(), "user_id");
        if (TextUtils.isEmpty(userId)) {
            if (handler != null) {
                handler.onResult(OrderStatusCode.ERR, "请先登录", "");
            }
            return;
        }

        // The package name and app number are checked first. A request failure reports FAIL with
        // the game's trade number.
        fusionHttp.checkPackage(Tools.getPackageName(activity.getApplicationContext()), Tools.getAppNo(activity), new MyHttpResponseHandler() {

            @Override
            public void onFailure(VolleyError error, String errMsg) {
                Log.e("tommy_aa", "checkPackage onFailure=" + errMsg);

                if (handler != null) {
                    handler.onResult(OrderStatusCode.FAIL,
                            "支付失败：网络错误", app_trade_no);
                }
            }

            @Override
            public void onSuccess(final String response) {
                Log.e("tommy_aa", "checkPackage onSuccess=" + response);
                // The response is handled on the main looper, where the limit status picks the
                // path. 0 creates a pre-order, 1 reports ERR, 2 opens the H5 pay browser, and any
                // other value ends without a callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 检查充值限制状态
                        int status = getLimitStatus(response);
                        if (status == 0) {
                            // From this branch, only a failed pre-order, or a response whose
                            // resultCode is not "100", reaches the game's handler.
                            createPreOrder(activity, app_trade_no, goods_name, goods_info, count, sale_price, userId, new MyHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    boolean isCreatePreSuccess = isCreatePreSuccess(response);
                                    if (!isCreatePreSuccess) {
                                        if (handler != null) {
                                            handler.onResult(OrderStatusCode.FAIL,
                                                    "创建订单失败", app_trade_no);
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(VolleyError error, String errMsg) {
                                    if (handler != null) {
                                        handler.onResult(OrderStatusCode.FAIL,
                                                "创建订单失败", app_trade_no);
                                    }
                                }
                            });

                        } else if (status == 1) {
                            if (handler != null) {
                                handler.onResult(OrderStatusCode.ERR,
                                        "禁止充值", app_trade_no);
                            }
                        } else if (status == 2) {
                            // The H5 browser is given the game's SubscribeHandler directly.
                            PandaH5PayBrowser.jumpToH5Pay(activity, userId, app_trade_no, goods_name, goods_info, sale_price, handler);
                        }
                    }
                });

            }

        });


    }

    /**
     * Returns data.limit_status when resultCode is "100". Any other code, a missing field or bad
     * JSON returns 0. For example, {"resultCode":"200"} gives 0, which startChannelPay treats as
     * the pre-order path.
     */
    private int getLimitStatus(String response) {
        try {
            JSONObject jsstr = new JSONObject(response);

            if (jsstr.getString("resultCode").equalsIgnoreCase("100")) {

                JSONObject dataObj = jsstr.getJSONObject("data");
                if (dataObj != null) {
                    return dataObj.getInt("limit_status");
                }
            }

        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * True only when resultCode equals "100" ignoring case. Unparsable JSON or a missing
     * resultCode counts as false.
     */
    private boolean isCreatePreSuccess(String response) {
        try {
            JSONObject jsstr = new JSONObject(response);

            if (jsstr.getString("resultCode").equalsIgnoreCase("100")) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Sends the goods name, the price as text (6.0f becomes "6.0"), the trade number, the app
     * number and the user id.
     */
    private void createPreOrder(final Activity activity, final String app_trade_no, final String goods_name, final String goods_info,
                                final int count, final float sale_price, final String userId,
                                final MyHttpResponseHandler handler) {
        fusionHttp.createPreOrder(goods_name,
                String.valueOf(sale_price),
                app_trade_no, mMyAppNo, userId,
                new MyHttpResponseHandler() {

                    @Override
                    public void onSuccess(final String response) {
                        // Both outcomes are re-posted to the main looper, so the handler passed in
                        // from startChannelPay runs on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (handler != null)
                                    handler.onSuccess(response);
                            }
                        });

                    }

                    @Override
                    public void onFailure(final VolleyError error,
                                          final String errMsg) {
                        Log.e("tommy_aa", "createPreOrder onFailure="
                                + errMsg);
                        new Handler(Looper.getMainLooper())
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (handler != null)
                                            handler.onFailure(error,
                                                    errMsg);
                                    }
                                });
                    }
                });
    }

}
