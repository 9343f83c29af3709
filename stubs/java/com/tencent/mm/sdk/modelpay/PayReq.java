// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (not served by any registry).
// Sent through IWXAPI.sendReq it is answered unpaid (see WXAPIFactory).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return 5;
    }
}
