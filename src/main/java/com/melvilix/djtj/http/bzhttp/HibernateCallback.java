/*
 * Reads T's Class from the type argument a direct subclass passes, giving the callback its single
 * result object's type.
 */
package com.melvilix.djtj.http.bzhttp;

import com.melvilix.djtj.http.OnHttpRequest;

import java.lang.reflect.ParameterizedType;

/**
 * 单个对象的回调, 对象类型取自子类的泛型参数
 */
public abstract class HibernateCallback<T> implements OnHttpRequest<T> {

    @SuppressWarnings("unchecked")
    public Class<T> getEntityClass() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
