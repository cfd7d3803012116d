/*
 * Nests the rider fields under a Data object reached through getData; the score is a String, the
 * service count an int, and the position two doubles.
 */
package com.velvatia.errands.model;

/**
 * 骑手信息（userOrder/getDeliveryInfo）的应答：昵称、头像、服务次数、服务分和位置
 */
public class DeliverInfoBean extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String deliveryIdNickName;
        private String deliveryAvatarUrl;
        private int serviceNumber;
        private String serviceScore;
        /**
         * lat and lng are primitive doubles, so a value that is never set reads 0.0 rather than
         * null.
         */
        private double lat;
        private double lng;

        public String getDeliveryIdNickName() {
            return deliveryIdNickName;
        }

        public String getDeliveryAvatarUrl() {
            return deliveryAvatarUrl;
        }

        public int getServiceNumber() {
            return serviceNumber;
        }

        public String getServiceScore() {
            return serviceScore;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
