/*
 * Holds the fields of a payment order as strings, filled from a JSON object. Its keys are
 * snake_case (nonce_str, out_trade_no, total_fee, sub_mch_notify_url, wx_url), except body and
 * merchantId, which are read as written. Getters and setters are plain field access. toString
 * prints every field under the JSON-style names with a WechatPay label.
 */
package branotia.mobile.game.sdk.pay.wechat;

import org.json.JSONObject;

/**
 * Only the default constructor exists, so every field stays null until fromJson or a setter fills
 * it.
 */
public class WechatOrder {
    private String body;
    private String merchantId;
    private String nonceStr;//随机字符串
    private String outTradeNo;//商户订单号
    private String sign;//签名
    private String subMchNotifyUrl;//后台通知地址
    /**
     * Kept as the raw string from JSON; it is never parsed as a number here.
     */
    private String totalFee;
    private String wxUrl;


    /**
     * Never returns null. A null object gives an order with every field still null, while a key
     * absent from a real object becomes an empty string through optString.
     */
    public static WechatOrder fromJson(JSONObject obj) {
        WechatOrder wechatOrder = new WechatOrder();
        if (obj != null) {

            wechatOrder.setBody(obj.optString("body"));
            wechatOrder.setMerchantId( obj.optString("merchantId"));
            wechatOrder.setNonceStr(obj.optString("nonce_str"));
            wechatOrder.setOutTradeNo(obj.optString("out_trade_no"));
            wechatOrder.setTotalFee(obj.optString("total_fee"));
            wechatOrder.setSign(obj.optString("sign"));
            wechatOrder.setSubMchNotifyUrl(obj.optString("sub_mch_notify_url"));
            wechatOrder.setWxUrl(obj.optString("wx_url"));
        }
        return wechatOrder;
    }


    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSubMchNotifyUrl() {
        return subMchNotifyUrl;
    }

    public void setSubMchNotifyUrl(String subMchNotifyUrl) {
        this.subMchNotifyUrl = subMchNotifyUrl;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getWxUrl() {
        return wxUrl;
    }

    public void setWxUrl(String wxUrl) {
        this.wxUrl = wxUrl;
    }

    /**
     * Labels use the JSON key spellings, for example nonce_str rather than nonceStr, so the output
     * reads like the source object.
     */
    @Override
    public String toString() {
        return "WechatPay{" +
                "body='" + body + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", nonce_str='" + nonceStr + '\'' +
                ", out_trade_no='" + outTradeNo + '\'' +
                ", sign='" + sign + '\'' +
                ", sub_mch_notify_url='" + subMchNotifyUrl + '\'' +
                ", total_fee='" + totalFee + '\'' +
                ", wx_url='" + wxUrl + '\'' +
                '}';
    }
}
