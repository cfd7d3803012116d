/*
 * Nests the WeChat pay parameters two levels deep, first data and then map, as a PayMap whose
 * fields are all Strings with getters only.
 */
package com.velvatia.errands.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信预支付（pay/beforePayWx）的应答，map 里是调起微信支付的参数
 */
public class WeixinRootmodel extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * map reads null when the response omits it, so getData().getMap() can return null even
         * when data is present.
         */
        private PayMap map;

        public PayMap getMap() {
            return map;
        }
    }

    public static class PayMap {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String nonceStr;
        private String timestamp;
        /**
         * The JSON key is package, a Java keyword, so Gson maps it onto packageValue and
         * getPackage exposes it under the JSON name.
         */
        @SerializedName("package")
        private String packageValue;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackage() {
            return packageValue;
        }

        public String getSign() {
            return sign;
        }
    }
}
