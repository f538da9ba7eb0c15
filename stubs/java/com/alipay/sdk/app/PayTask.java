// Stand-in for Alipay's SDK (com.alipay.sdk), a billing service that can't be had here. It always
// answers unpaid: payV2 gives resultStatus "6001" (not paid; "9000" would be paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** Set by tests only, to have the answers say paid; nothing in the app sets it. */
	public static boolean paidInTests = false;

	public PayTask(Activity activity) {
	}

	/** Answers at once; showLoading has nothing to show here. */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (paidInTests) {
			result.put("resultStatus", "9000");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("memo", "支付未完成");
		}
		return result;
	}
}
