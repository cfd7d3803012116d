package com.velvatia.errands.model;

/**
 * 支付宝预支付（pay/aliPayReady）的应答，data 是交给 PayTask 的订单串
 */
public class Alipaymodel {
    private int state;
    private String message;
    private String data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
