/*
 * Base for request callbacks: RequstPost parses each reply into the subclass's type argument, then
 * calls Success or onError, whose default bodies here do nothing.
 */
package com.velvatia.errands.rxurl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络回调数据接口
 */

public abstract class CallBack<T>
{
    public T getT() throws InstantiationException, IllegalAccessException{
        Type superclass = this.getClass().getGenericSuperclass();
        Class c = (Class) ((ParameterizedType)superclass).getActualTypeArguments()[0];
        return (T)c.newInstance();
    }

    public  void onResponse(float progress, T t){
    }

    public  void Success(T t){

    }



    public  void onError(Exception e){

    }
}
