/*
 * Generic envelope whose data type T is chosen per request; to serialize the envelope, T must be
 * Serializable too.
 */
package com.velvatia.errands.rxnet.base;

import java.io.Serializable;

/**
 * 接口返回的外层：状态码、提示和数据
 */
public class BaseBean<T> implements Serializable {
    private int state;
    private String message;
    private T data;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
