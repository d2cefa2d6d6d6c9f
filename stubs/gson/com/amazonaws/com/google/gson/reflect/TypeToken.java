/*
 * Stand-in for the AWS SDK's repackaged gson TypeToken (see Gson in this folder): it captures the
 * generic type of an anonymous subclass, as com.google.gson.reflect.TypeToken does.
 */
package com.amazonaws.com.google.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return type;
    }
}
