/*
 * Three-way result listener: a typed success value, or an error or a failure given as a string.
 */
package com.android.mxt.net;

public interface ResponseCallback<T> {

    void success(T response);

    void error(String error);

    void fail(String e);
}
