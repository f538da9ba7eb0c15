// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here: WeChat's answer to a request, as IWXAPI.handleIntent hands it on. errCode 0 is success.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

	public int errCode;
}
