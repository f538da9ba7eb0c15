// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here: a payment request, filled from the server's pay info.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
