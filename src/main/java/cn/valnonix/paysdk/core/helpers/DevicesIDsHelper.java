/*
 * Asks the device's OAID service for the OAID and passes it to the AppIdsUpdater given at
 * construction. A failed lookup is logged, and the updater then receives an empty string, as it
 * does when the service answers null. With no updater, the looked-up value is dropped.
 */
package cn.valnonix.paysdk.core.helpers;

import android.content.Context;
import android.util.Log;

import org.oaid.device.OaidService;

/**
 * 向设备的 OAID 服务获取 OAID，结果交给 AppIdsUpdater；设备没有时为空字符串
 */
public class DevicesIDsHelper {

    private static final String TAG = "DevicesIDsHelper";

    private AppIdsUpdater mAppIdsUpdater;

    public DevicesIDsHelper(AppIdsUpdater appIdsUpdater) {
        mAppIdsUpdater = appIdsUpdater;
    }

    public void getOAID(Context context) {
        String oaid = "";
        try {
            oaid = OaidService.getOaid(context.getApplicationContext());
        } catch (Exception e) {
            Log.e(TAG, "获取 OAID 失败", e);
        }
        if (mAppIdsUpdater != null) {
            mAppIdsUpdater.OnIdsAvalid(oaid == null ? "" : oaid);
        }
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid);
    }
}
