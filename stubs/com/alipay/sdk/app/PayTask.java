package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service that cannot be reached here). It does
 * not pay: every payV2 call answers unpaid (resultStatus 6001) unless a test has set another
 * answer with setNextResultStatus, which then holds for the next call only.
 */
public class PayTask {

    public static final String UNPAID = "6001";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status that the next payV2 call answers. */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /**
     * Unlike Alipay's payV2, no payment screen opens and showLoading is ignored.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus == null ? UNPAID : nextResultStatus;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "未支付");
        return result;
    }
}
