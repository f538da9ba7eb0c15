// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here: what IWXAPI.handleIntent hands WeChat's requests and answers to.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
