package com.velvatia.errands.model;

/**
 * 评价骑手（userOrder/userEvaluateDelivery）应答的 data；应用只看 state 和 message，不读其中的字段
 */
public class CommendBean {
}
