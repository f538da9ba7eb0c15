/*
 * Receives the intents WeChat sends back after a payment request. handleIntent hands them to onReq
 * or onResp with this screen as the handler; an intent it does not handle closes the screen at
 * once. onResp turns the result code into one of two local broadcasts and closes.
 */
package com.selmerix.fox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.selmerix.fox.utils.Preferences;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果
 * WeChat answers a payment here; the answer reaches the pay screens as the local broadcast
 * order.wechat.success (errCode 0) or order.wechat.fail, and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Preferences.CONST.APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent that reused this screen.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any non-zero errCode is reported as a failure.
		String action = resp.errCode == 0 ? "order.wechat.success" : "order.wechat.fail";
		// A local broadcast reaches only receivers registered through LocalBroadcastManager in
		// this app's process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
		finish();
	}
}
