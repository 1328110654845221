package org.appwork.storage;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Replacement for the maker's type reference: captures T from an anonymous subclass. */
public abstract class TypeRef<T> {

    private final Type type;

    protected TypeRef() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
