/*
 * Base class for typed response callbacks. The constructor captures the generic argument of the
 * runtime subclass, so getType can tell a caller which response class to parse into before
 * onSuccess, onOther or OnError is called.
 */
package com.android.mxt.net;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Callback<Res extends BaseResponse> {
    private Type mType;

    public Callback() {
        this.mType =getClassTypeParameter(getClass());
    }

    public abstract void onSuccess(BaseRequest request, Res res);
    public abstract void onOther(BaseRequest request, Res res);
    public abstract void OnError(BaseRequest request, Exception e);
    public void OnProgress(Integer progress){}

    /**
     * For an anonymous new Callback<FooResponse>() {}, the generic superclass is
     * Callback<FooResponse>, so the result is FooResponse, canonicalized by Gson. If the subclass
     * was declared without a type argument, getGenericSuperclass returns a plain Class and String
     * is used instead.
     */
    public Type getClassTypeParameter(Class clazz) {
        Type superclassType = clazz.getGenericSuperclass();
        if (superclassType instanceof Class) {
            return String.class;
        }
        return $Gson$Types.canonicalize(((ParameterizedType) superclassType).getActualTypeArguments()[0]);
    }

    public Type getType() {
        return this.mType;
    }

}
