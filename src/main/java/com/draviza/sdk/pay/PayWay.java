/*
 * Pay-way strings, each naming one payment provider. DmmPayActivity connects to billing only when
 * the pay_way parameter equals PAY_WAY_DMM.
 */
package com.draviza.sdk.pay;

public class PayWay {

    /**
     * 支付宝
     */
    public static final String PAY_WAY_ALIPAY = "alipay";

    /**
     * 微信
     */
    public static final String PAY_WAY_WX = "weixin";

    /**
     * 谷歌支付
     */
    public static final String PAY_WAY_GOOGLE = "google";

    /**
     * ONE STORE支付
     */
    public static final String PAY_WAY_ONESTORE = "onestore";
    public static final String PAY_WAY_ONESTORE_V5 = "onestore_v5";

    /**
     * DMM支付
     */
    public static final String PAY_WAY_DMM = "dmm";

    public static final String PAY_WAY_SAMSUNG = "samsung";
}
