package com.velvatia.errands.model;

/**
 * 下单（userOrder/createOrder）的应答
 */
public class CreateOrderModel {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
