/*
 * Adds a String data field to the state and message inherited from BeseMoel.
 */
package com.velvatia.errands.model;

/**
 * 支付宝预支付（pay/aliPayReady）的应答，data 是交给 PayTask 的订单串
 */
public class Alipaymodel extends BeseMoel {
    private String data;

    public String getData() {
        return data;
    }
}
