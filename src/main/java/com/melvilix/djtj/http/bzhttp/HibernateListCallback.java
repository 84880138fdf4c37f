/*
 * Reads the element Class from the type argument a direct subclass passes, since OnHttpRequest's
 * result is List<T> and erasure hides T.
 */
package com.melvilix.djtj.http.bzhttp;

import com.melvilix.djtj.http.OnHttpRequest;

import java.lang.reflect.ParameterizedType;
import java.util.List;

/**
 * 列表的回调, 元素类型取自子类的泛型参数
 */
public abstract class HibernateListCallback<T> implements OnHttpRequest<List<T>> {

    @SuppressWarnings("unchecked")
    public Class<T> getEntityClass() {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
