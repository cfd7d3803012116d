/*
 * Holds the state and message read from a response; subclasses add their own data field beside
 * them.
 */
package com.velvatia.errands.model;

/**
 * 只看结果的接口应答：state 为 200 表示成功，否则 message 说明原因
 */
public class BeseMoel {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
