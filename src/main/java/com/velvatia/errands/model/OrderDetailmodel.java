/*
 * Holds one order's details under a nested Data: status, payment and source codes as ints, amounts
 * and mileages as Strings, and the name, phone and address of both the start and the end point,
 * all read through getters only.
 */
package com.velvatia.errands.model;

/**
 * 订单详情（userOrder/getOrderDetails）的应答
 */
public class OrderDetailmodel extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Unlike the order item in DeliverSpositionModel, this Data has payType and sourceType but no
     * coordinates, orderId or tipPrice, so the two classes are not interchangeable.
     */
    public static class Data {
        private String orderSn;
        /**
         * status, payType and sourceType are int codes; an unset one reads 0, which a caller
         * cannot tell apart from a real code 0.
         */
        private int status;
        private int payType;
        private int sourceType;
        private String deliveryId;
        /**
         * totalCount and mileages are Strings and need parsing before any arithmetic.
         */
        private String totalCount;
        private String mileages;
        private int weight;
        private String goodsRemark;
        private String remark;
        private String startAddress;
        private String startName;
        private String startPhone;
        private String endAddress;
        private String endName;
        private String endPhone;

        public String getOrderSn() {
            return orderSn;
        }

        public int getStatus() {
            return status;
        }

        public int getPayType() {
            return payType;
        }

        public int getSourceType() {
            return sourceType;
        }

        public String getDeliveryId() {
            return deliveryId;
        }

        public String getTotalCount() {
            return totalCount;
        }

        public String getMileages() {
            return mileages;
        }

        public int getWeight() {
            return weight;
        }

        public String getGoodsRemark() {
            return goodsRemark;
        }

        public String getRemark() {
            return remark;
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

        public String getEndAddress() {
            return endAddress;
        }

        public String getEndName() {
            return endName;
        }

        public String getEndPhone() {
            return endPhone;
        }
    }
}
