// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here: the app's handle on WeChat, made by WXAPIFactory.createWXAPI.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
