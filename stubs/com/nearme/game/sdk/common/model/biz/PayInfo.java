/* Stand-in for OPPO's game-center SDK (not served by any registry): see GameCenterSDK. */
package com.nearme.game.sdk.common.model.biz;

/** A payment request; the fields stay readable for tests. */
public class PayInfo {
    public String order;
    public String attach;
    public int amount;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String signCallbackUrl;
    public String withholdProductId;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.attach = attach;
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setmSignCallbackUrl(String signCallbackUrl) {
        this.signCallbackUrl = signCallbackUrl;
    }

    public void setmWithholdProcudtId(String withholdProductId) {
        this.withholdProductId = withholdProductId;
    }

    @Override
    public String toString() {
        return "PayInfo{order=" + order + ", amount=" + amount + ", productName=" + productName + "}";
    }
}
