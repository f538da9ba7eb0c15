// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here. It always answers unpaid: sendReq starts the app's <package>.wxapi.WXPayEntryActivity
// with an answer whose errCode is -2 (not paid); handleIntent there hands that answer to onResp.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** Set by tests only, to have the next answers say paid; nothing in the app sets it. */
	public static boolean paidInTests = false;

	private static final String EXTRA_ERR_CODE = "com.tencent.mm.opensdk.errCode";
	private static final int ERR_NOT_PAID = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;

		StandInApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_ERR_CODE, paidInTests ? 0 : ERR_NOT_PAID);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_NOT_PAID);
			handler.onResp(resp);
			return true;
		}
	}
}
