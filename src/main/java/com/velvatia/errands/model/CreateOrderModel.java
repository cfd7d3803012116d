package com.velvatia.errands.model;

/**
 * 下单（userOrder/createOrder）的应答
 */
public class CreateOrderModel extends BeseMoel {
}
