// Stand-in for WeChat's open SDK (com.tencent.mm.opensdk), a billing service that can't be had
// here: a request sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
