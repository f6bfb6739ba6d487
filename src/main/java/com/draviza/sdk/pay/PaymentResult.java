/*
 * Mutable holder for one payment's outcome. It stores the SDK order number, the provider's raw
 * result, token and signature, and the provider-side order ID. It also has price text, pay time,
 * product name, purchase date and protocol version. The five-argument constructor fills only the
 * order, result, token, signature and provider-order fields. Every other field stays null, or 0
 * for payTime, until its setter runs. toString prints every field, each wrapped in single quotes.
 */
package com.draviza.sdk.pay;

public class PaymentResult {

    private String orderNum; // 订单号
    private String payResult; // 支付结果
    private String payToken; // 支付token
    private String signature; // 支付结果签名
    private String priceText;
    /**
     * The only numeric field. It is 0 after either constructor, and toString still quotes it, for
     * example payTime='0'.
     */
    private long payTime;
    private String productName;

    private String channelOrderNum; // 支付渠道侧的订单ID

    private String purchaseDate; // 购买时间
    private String protocolVersion; // 协议版本号

    /**
     * Its arguments match the five keys DmmPayActivity sends for verification: orderNum,
     * payResult, payToken, signature and channelOrderNum.
     */
    public PaymentResult(String orderNum, String payResult, String payToken, String signature, String
            channelOrderNum) {
        this.orderNum = orderNum;
        this.payResult = payResult;
        this.payToken = payToken;
        this.signature = signature;
        this.channelOrderNum = channelOrderNum;
    }

    /**
     * Leaves every field unset, so callers fill in only the values they have through the setters.
     */
    public PaymentResult() {

    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getChannelOrderNum() {
        return channelOrderNum;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setChannelOrderNum(String channelOrderNum) {
        this.channelOrderNum = channelOrderNum;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        return "PaymentResult{" +
                "orderNum='" + orderNum + '\'' +
                ", payResult='" + payResult + '\'' +
                ", payToken='" + payToken + '\'' +
                ", signature='" + signature + '\'' +
                ", priceText='" + priceText + '\'' +
                ", payTime='" + payTime + '\'' +
                ", productName='" + productName + '\'' +
                ", channelOrderNum='" + channelOrderNum + '\'' +
                ", purchaseDate='" + purchaseDate + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                '}';
    }
}
