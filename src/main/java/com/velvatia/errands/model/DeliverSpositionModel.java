/*
 * One shape serves two responses: data is a list of Data items, each carrying a position (lat,
 * lng) or the fields of one order, including the address, name, phone and coordinates of its start
 * and end. Fields that are never set keep Java defaults, 0 for numbers and null for Strings.
 */
package com.velvatia.errands.model;

import java.util.List;

/**
 * 附近骑手位置（user/getDeliversPosition）和订单列表（userOrder/get...OrderInfo）共用的应答
 */
public class DeliverSpositionModel extends BeseMoel {
    /**
     * getData returns this list itself, not a copy, so a change made by one caller is seen by
     * every later reader.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    /**
     * Because both responses share this element, a caller must know which request produced the
     * list to know which fields carry values.
     */
    public static class Data {
        // 骑手位置
        private double lat;
        private double lng;
        // 订单
        private int orderId;
        private String orderSn;
        private int orderType;
        private int status;
        private String deliveryId;
        private int goodsType;
        private String goodsRemark;
        private String remark;
        /**
         * Money amounts and mileages are Strings, so a caller parses them before doing any
         * arithmetic.
         */
        private String totalCount;
        private String tipPrice;
        private int weight;
        private String mileages;
        private String startAddress;
        private String startName;
        private String startPhone;
        /**
         * Start and end coordinates are doubles; as with lat and lng, an unset value reads 0.0.
         */
        private double startLat;
        private double startLng;
        private String endAddress;
        private String endName;
        private String endPhone;
        private double endLat;
        private double endLng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        public int getOrderId() {
            return orderId;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public int getOrderType() {
            return orderType;
        }

        public int getStatus() {
            return status;
        }

        public String getDeliveryId() {
            return deliveryId;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public String getGoodsRemark() {
            return goodsRemark;
        }

        public String getRemark() {
            return remark;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public String getTipPrice() {
            return tipPrice;
        }

        public int getWeight() {
            return weight;
        }

        public String getMileages() {
            return mileages;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public String getStartName() {
            return startName;
        }

        public String getStartPhone() {
            return startPhone;
        }

        public double getStartLat() {
            return startLat;
        }

        public double getStartLng() {
            return startLng;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public String getEndName() {
            return endName;
        }

        public String getEndPhone() {
            return endPhone;
        }

        public double getEndLat() {
            return endLat;
        }

        public double getEndLng() {
            return endLng;
        }
    }
}
