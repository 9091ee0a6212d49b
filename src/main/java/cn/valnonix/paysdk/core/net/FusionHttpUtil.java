/*
 * Builds form-encoded request bodies and posts them to endpoints supplied by Config, all through
 * one shared MyHttpClient. Each method appends key=value pairs joined by "&" into a StringBuffer,
 * then hands the body and the caller's handler to postForm. Results come back only through that
 * handler. Some values are passed through Uri.encode and others are appended exactly as given. The
 * client is created by the first constructor call and reused by every later instance.
 */
package cn.valnonix.paysdk.core.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.galsavo.core.common.constants.Config;
import cn.galsavo.core.common.tool.MyHttpClient;
import cn.galsavo.core.common.tool.MyHttpResponseHandler;

import com.android.volley.Request;

public class FusionHttpUtil {

    /**
     * Static and shared. It is built with the context of the first instance, and later instances
     * do not replace it.
     */
    private static MyHttpClient client = null;

    private Context context;

    public FusionHttpUtil(Context mContext) {
        this.context = mContext;
        if (client == null)
            client = new MyHttpClient(context);
    }

    // 传输fusion用户id
    public void sendFusionUserId(String userId, String app_no,
                                 final MyHttpResponseHandler handler) {
        // For example, userId "42" and app_no "A1" give "fusion_user_id=42&fusion_app_no=A1".
        // Neither value is encoded.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("fusion_user_id").append("=").append(userId);
        stringBuffer.append("&fusion_app_no").append("=").append(app_no);

        client.postForm(Request.Method.POST, Config.getApiSendUserid(),
                stringBuffer, handler);
    }

    /***
     * 初始化，上报游戏编号和设备标识
     *
     * @param app_no
     *            游戏编号
     * @param device_id1
     *            设备唯一标识
     * @param device_id2
     *            设备唯一标识
     * @param device_id3
     *            设备唯一标识
     * @param device_id4
     *            设备唯一标识
     * @param device_id5
     *            设备唯一标识
     * @param handler
     */
    public void myInit(String app_no, String device_id1, String device_id2,
                       String device_id3, String device_id4, String device_id5,
                       final MyHttpResponseHandler handler) {
        // app_no always comes first. A device id that is null or empty is left out, so with only
        // ids 1 and 3 set the body is "app_no=X&device_id1=a&device_id3=c".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("app_no").append("=").append(app_no);
        if(!TextUtils.isEmpty(device_id1)){
            stringBuffer.append("&device_id1").append("=").append(device_id1);
        }
        if(!TextUtils.isEmpty(device_id2)){
            stringBuffer.append("&device_id2").append("=").append(device_id2);
        }
        if(!TextUtils.isEmpty(device_id3)){
            stringBuffer.append("&device_id3").append("=").append(device_id3);
        }
        if(!TextUtils.isEmpty(device_id4)){
            stringBuffer.append("&device_id4").append("=").append(device_id4);
        }
        if(!TextUtils.isEmpty(device_id5)){
            stringBuffer.append("&device_id5").append("=").append(device_id5);
        }
        client.postForm(Request.Method.POST, Config.getInit(), stringBuffer,
                handler);
    }

    /**
     * 获取应用状态
     *
     * @param app_no
     *            必须
     * @param device_id1
     *            设备唯一标识
     * @param device_id2
     *            设备唯一标识
     * @param device_id3
     *            设备唯一标识
     * @param device_id4
     *            设备唯一标识
     * @param device_id5
     *            设备唯一标识
     * @param handler
     */
    public void getAppState(String app_no, String device_id1, String device_id2,
                            String device_id3, String device_id4, String device_id5,
                            final MyHttpResponseHandler handler) {
        // Builds the same body as myInit but posts it to the app-state endpoint.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("app_no").append("=").append(app_no);
        if(!TextUtils.isEmpty(device_id1)){
            stringBuffer.append("&device_id1").append("=").append(device_id1);
        }
        if(!TextUtils.isEmpty(device_id2)){
            stringBuffer.append("&device_id2").append("=").append(device_id2);
        }
        if(!TextUtils.isEmpty(device_id3)){
            stringBuffer.append("&device_id3").append("=").append(device_id3);
        }
        if(!TextUtils.isEmpty(device_id4)){
            stringBuffer.append("&device_id4").append("=").append(device_id4);
        }
        if(!TextUtils.isEmpty(device_id5)){
            stringBuffer.append("&device_id5").append("=").append(device_id5);
        }
        client.postForm(Request.Method.POST, Config.getAppState(), stringBuffer, handler);
    }

    // 获取绑定游戏账号和快速登录游戏账号信息
    public void bindSwitch(String app_no, final MyHttpResponseHandler handler) {
        // The body holds app_no alone.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("app_no").append("=").append(app_no);
        client.postForm(Request.Method.POST, Config.bindSwitch(), stringBuffer,
                handler);
    }

    // 更新角色信息
    public void updateRoleInfo(String app_no, String userId, String zoneId,
                               String zoneName, String roleId, String roleName, String roleLevel,
                               long roleCTime, long roleLevelMTime, int eventType,
                               final MyHttpResponseHandler handler) {
        // app_no and userId are appended raw. The zone and role texts go through Uri.encode, so a
        // space, "&" or "=" in a name cannot split or merge pairs.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("app_no").append("=").append(app_no);
        stringBuffer.append("&user_id").append("=").append(userId);
        stringBuffer.append("&zone_id").append("=").append(Uri.encode(zoneId));
        stringBuffer.append("&zone_name").append("=").append(Uri.encode(zoneName));
        stringBuffer.append("&role_id").append("=").append(Uri.encode(roleId));
        stringBuffer.append("&role_name").append("=").append(Uri.encode(roleName));
        stringBuffer.append("&role_level").append("=").append(Uri.encode(roleLevel));
        // Longs and the int event type are appended as decimal text; for example, 1234 becomes
        // "role_c_time=1234".
        stringBuffer.append("&role_c_time").append("=").append(roleCTime);
        stringBuffer.append("&role_level_m_time").append("=")
                .append(roleLevelMTime);
        stringBuffer.append("&event_type").append("=").append(eventType);
        client.postForm(Request.Method.POST, Config.updateRoleInfo(), stringBuffer, handler);
    }
    
  //TOKEN验证
    public void sendTokenVerify(String app_no,  String app_id, String mem_id,String user_token,
    		final MyHttpResponseHandler handler) {
        // mem_id is sent twice, under fusion_user_id and mem_id. app_no goes both into the body
        // and into the endpoint that Config.sendTokenVerify builds.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("fusion_user_id").append("=").append(mem_id);
        stringBuffer.append("&fusion_app_no").append("=").append(app_no);
        
        stringBuffer.append("&app_id").append("=").append(app_id);
        stringBuffer.append("&mem_id").append("=").append(mem_id);
        stringBuffer.append("&user_token").append("=").append(user_token);

        client.postForm(Request.Method.POST, Config.sendTokenVerify(app_no), stringBuffer, handler);
    }
    
    //检查渠道包的包名是否合法
    public void checkPackage(String packageName, String app_no, final MyHttpResponseHandler handler) {
        // The package name and app_no are appended raw.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("package").append("=").append(packageName);
        stringBuffer.append("&app_no").append("=").append(app_no);
        client.postForm(Request.Method.POST, Config.checkPackage(), stringBuffer, handler);
    }
    
    //生成预付单
    public void createPreOrder(String goods_name, String total_amount,
    		String app_trade_no, String app_no, String fusion_user_id,
    		final MyHttpResponseHandler handler) {
        // goods_name and app_trade_no are encoded. total_amount is passed already as text and
        // appended unchanged.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("goods_name").append("=").append(Uri.encode(goods_name));
        stringBuffer.append("&total_amount").append("=").append(total_amount);
        stringBuffer.append("&app_trade_no").append("=").append(Uri.encode(app_trade_no));
        stringBuffer.append("&app_no").append("=").append(app_no);
        stringBuffer.append("&fusion_user_id").append("=").append(fusion_user_id);
        client.postForm(Request.Method.POST, Config.createPreOrder(), stringBuffer, handler);
    }
    
}
