package com.nordaza.code.model;

import com.google.gson.annotations.SerializedName;
import com.nordaza.code.base.BaseModel;

/**
 * Reply of the pay order requests (WeChat order, pay/alipaynew): data holds the order the pay
 * SDK is handed. WeChat reads appid..sign (the "package" key is kept in packageValue, since
 * package is a Java keyword); Alipay reads the trade fields.
 */
public class PayEntity extends BaseModel {
    public String appid = "";
    public String partnerid = "";
    public String prepayid = "";
    @SerializedName("package")
    public String packageValue = "";
    public String noncestr = "";
    public String timestamp = "";
    public String sign = "";

    /**
     * These are the Alipay fields. total_amount stays a string exactly as sent.
     */
    public String out_trade_no = "";
    public String subject = "";
    public String body = "";
    public String total_amount = "";
    public String notify_url = "";

    /**
     * The order fields are read from data; the outer object is the envelope with code and msg.
     */
    public PayEntity data = null;
}
