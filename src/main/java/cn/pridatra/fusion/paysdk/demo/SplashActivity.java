/*
 * Launch screen that asks for the phone-state permission if needed, then requests the device OAID
 * through DevicesIDsHelper. When the helper reports back, a non-empty OAID is saved under
 * "oaid_key". On the first report after onCreate, a jump to the activity named in meta-data is
 * scheduled 500 ms later. The static isStart flag and the Handler message link these steps.
 */
package cn.pridatra.fusion.paysdk.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.valnonix.paysdk.core.helpers.DevicesIDsHelper;
import cn.galsavo.core.common.tool.IMEITool;
import cn.galsavo.core.common.tool.SharedPreferUtil;

@SuppressLint("NewApi")
public class SplashActivity extends Activity implements DevicesIDsHelper.AppIdsUpdater {
	
	private DevicesIDsHelper mDevicesIDsHelper;
	/**
	 * Static, so it is shared by every instance. onCreate resets it so each launch can schedule
	 * the jump once.
	 */
	private static boolean isStart=false;
	private static final int HANDLER_JUMP=0;
	private final String[] needPermissions = { Manifest.permission.READ_PHONE_STATE};
	
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_JUMP:
                    jumpAfterGetOAID();
                    break;
            }
        }

    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDevicesIDsHelper = new DevicesIDsHelper(this);
		isStart=false;
		if (!IMEITool.checkPermissions(this, needPermissions)) {
            ActivityCompat.requestPermissions(this, needPermissions,
                    1);
        }else {
        	jump();
        }
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // jump runs whatever the user chose, so the OAID lookup and the later jump also happen
        // when the permission is denied.
        jump();
    }
    private void jump(){
    	try {
            mDevicesIDsHelper.getOAID(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	// opens the activity named in this activity's "jump_activity" meta-data
	private void jumpAfterGetOAID(){
    	try {
			ActivityInfo activityInfo=this.getPackageManager().getActivityInfo(this.getComponentName(),PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key, or an unknown class name, throws and is only
			// logged, which leaves the splash screen open.
			String jump_activity=activityInfo.metaData.getString("jump_activity");
			Class<?> mainClass=Class.forName(jump_activity);
			if (mainClass!=null) {
				Intent toMainIntent=new Intent(this,mainClass);
				startActivity(toMainIntent);
				overridePendingTransition(0,0);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending jump so it cannot start the next activity after this one is destroyed.
		handler.removeMessages(HANDLER_JUMP);
	}
	 @Override
	    public void OnIdsAvalid(String oaid) {
	        Log.e("devuser_aa", "OnIdsAvalid=" + oaid);
	        if (!TextUtils.isEmpty(oaid)) {
	            SharedPreferUtil.write(this, "oaid_key", oaid);
	        }
	        // Only the first report after onCreate schedules the jump; later reports still save a
	        // non-empty OAID.
	        if (!isStart) {
	        	isStart=true;
	        	handler.sendEmptyMessageDelayed(HANDLER_JUMP, 500);
			}
	    }
}
