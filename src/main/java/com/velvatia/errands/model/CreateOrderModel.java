/*
 * Holds the create-order response: state and message from BeseMoel plus a nested Data with orderSn
 * and totalCount, both kept as Strings.
 */
package com.velvatia.errands.model;

/**
 * 下单（userOrder/createOrder）的应答
 */
public class CreateOrderModel extends BeseMoel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String orderSn;
        private String totalCount;

        public String getOrderSn() {
            return orderSn;
        }

        public String getTotalCount() {
            return totalCount;
        }
    }
}
